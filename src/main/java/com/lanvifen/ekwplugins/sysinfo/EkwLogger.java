/*
 * Writes messages to the Android log at info, debug, error and verbose levels. String.valueOf
 * turns a null message into "null" before it reaches Log.
 */
package com.lanvifen.ekwplugins.sysinfo;

import android.util.Log;

/**
 * Log lines of the web plug-ins.
 */
public class EkwLogger {
    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
