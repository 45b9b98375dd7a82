// Stand-in for the Bugtags SDK (com.bugtags.library, not served): the called members only; records nothing
// and sends nothing (the bug-reporting service is a vendor host).
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public class Bugtags {
    private static final Map<String, String> userData = new HashMap<>();

    private Bugtags() {
    }

    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
    }

    /** Keeps a key/value the reports would carry (e.g. the signed-in user). */
    public static void setUserData(String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
