/*
 * Wraps android.util.Log behind a level check and prefixes each message with whether it came from
 * the main thread or another thread.
 */
package app.util;

import android.os.Looper;
import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    private static final int kLogLevelError = 1;

    private static final int kLogLevelInfo = 3;

    private static final int kLogLevelDebug = 4;

    /**
     * Each method logs only when this is at least its threshold (error 1, info 3, debug 4), so at
     * its default of 0 nothing is written.
     */
    private static int logLevel;

    public static void debug(String tag, String msg) {
        if (logLevel >= kLogLevelDebug)
            Log.d(tag, threadLabel() + msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel >= kLogLevelError)
            Log.e(tag, threadLabel() + msg);
    }

    public static void info(String tag, String msg) {
        if (logLevel >= kLogLevelInfo)
            Log.i(tag, threadLabel() + msg);
    }

    public static String threadLabel() {
        return Looper.getMainLooper() == Looper.myLooper() ? "主线程-" : "子线程-";
    }

}
