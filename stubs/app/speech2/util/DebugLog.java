// Stand-in for the SingSound SDK's debug logger (vendor SDK, not served): android.util.Log, debug lines only when on.
package app.speech2.util;

import android.util.Log;

public class DebugLog {
    private static boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }
}
