package com.lanvifen.wisdomclassstu.homework.parse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the device, filled by setup()/attach() from the first screens, and the
 * driver code the web pages are sent (the app's versionName, as the HTTP layer sends it).
 */
public class ClassHelper {

    public static int screenWidth;
    public static int screenHeight;

    public static void setup(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static void attach(Activity activity) {
        setup(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getDriverCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
