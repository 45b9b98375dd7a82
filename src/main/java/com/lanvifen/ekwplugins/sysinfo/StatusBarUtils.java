/*
 * Switches status bar icons between dark and light, trying vendor hooks before the platform flag.
 * enableDarkStatusBar probes MIUI, then Meizu, then on API 23 and up the system UI flag, and
 * returns the code 1, 2, 3 or 0 of whichever worked. setDarkStatusBar and clearDarkStatusBar take
 * that code to turn dark icons on or off the same way later. The vendor methods use reflection and
 * return false when the hidden members are missing.
 */
package com.lanvifen.ekwplugins.sysinfo;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /*-----魅族手机----*/
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();

            try {
                Field darkFlagField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlagField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                // The dark flag is a static field, so getInt takes null; meizuFlags belongs to
                // each instance, so it is read from this window's attributes and written back
                // through setAttributes to take effect.
                int darkFlag = darkFlagField.getInt(null);
                int meizuFlags = meizuFlagsField.getInt(attributes);
                if (dark) {
                    meizuFlags |= darkFlag;
                } else {
                    meizuFlags &= ~darkFlag;
                }

                meizuFlagsField.setInt(attributes, meizuFlags);
                window.setAttributes(attributes);
                return true;
            } catch (Exception e) {
            }
        }

        // Reached for a null window or when reflection fails, as on ROMs without these fields.
        return false;
    }

    /*-----MIUI----*/
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        if (window != null) {
            Class<? extends Window> windowClass = window.getClass();

            try {
                Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                Method setExtraFlags = windowClass.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (dark) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets the
                    // bit, and passing 0 with the flag as mask clears only that bit.
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    public static void clearDarkStatusBar(Activity activity, int type) {
        if (type == 1) {
            setMiuiDarkIcon(activity.getWindow(), false);
        } else if (type == 2) {
            setMeizuDarkIcon(activity.getWindow(), false);
        } else if (type == 3) {
            // Type 3 clears by setting visibility to 0, which removes every system UI flag,
            // including the layout fullscreen flag set by enableDarkStatusBar.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }

    }


    public static int enableDarkStatusBar(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(activity.getWindow(), true)) {
                return 1;
            }

            if (setMeizuDarkIcon(activity.getWindow(), true)) {
                return 2;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 9216 (light status bar plus layout fullscreen); setDarkStatusBar with type 3 sets
                // the light status bar flag alone, 8192.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }

        return 0;
    }


    public static void setDarkStatusBar(Activity activity, int type) {
        if (type == 1) {
            setMiuiDarkIcon(activity.getWindow(), true);
        } else if (type == 2) {
            setMeizuDarkIcon(activity.getWindow(), true);
        } else if (type == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }


    public static boolean isDarkColor(int[] rgb) {
        // Weighted sum of red, green and blue on a 0 to 255 scale; a gray value below 192 counts
        // as dark. Example: {255, 0, 0} gives 76.245, truncated to 76, so it is dark; {250, 250,
        // 250} gives about 250, so it is not.
        double luminance = 0.299 * (double) rgb[0] + 0.587 * (double) rgb[1] + 0.114 * (double) rgb[2];
        int gray = (int) luminance;
        return gray < 192;
    }

    public static void setStatusBarColor2(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(color);
            // Dark icons are requested whatever color is passed; the returned code is then reused
            // by setDarkStatusBar, which for MIUI and Meizu repeats the same call.
            int type = enableDarkStatusBar(activity);
            setDarkStatusBar(activity, type);
        }
    }
}
