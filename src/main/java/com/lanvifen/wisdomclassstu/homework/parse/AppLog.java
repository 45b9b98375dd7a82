/*
 * Wraps Android logging so each message carries a prefix saying whether it was issued on the main
 * thread or another thread, and is gated by a static level threshold.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.os.Looper;
import android.util.Log;

public class AppLog
{
    /**
     * At 100, both the debug check (needs 4 or more) and the error check (needs 1 or more) pass.
     */
    private static int logLevel = 100;

    public static void logDebug(String tag, String text)
    {
        if (logLevel >= 4)
        {
            Log.d(tag, getThreadName() + text);
        }
    }

    public static void logError(String tag, String text)
    {
        if (logLevel >= 1)
        {
            Log.e(tag, getThreadName() + text);
        }
    }

    public static String getThreadName()
    {
        Looper looper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        if (looper == myLooper)
        {
            return "主线程-";
        }
        else
        {
            return "子线程-";
        }
    }

    public static void d(String tag, String text) { logDebug(tag, text); }
}
