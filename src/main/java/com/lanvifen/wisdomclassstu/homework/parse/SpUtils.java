/*
 * Reads and writes strings in the private SharedPreferences file "SP_WISE_CNT". Writes use
 * commit(), which saves synchronously on the calling thread and returns a success flag that is
 * ignored here.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;

public class SpUtils {

    /**
     * Returns defaultValue when key has never been stored.
     */
    public static String getString2(Context context, String key, String defaultValue) {

        return context.getSharedPreferences("SP_WISE_CNT", Context.MODE_PRIVATE).getString(key,
                defaultValue);

    }

    public static void putString2(Context context, String key, String value) {

        context.getSharedPreferences("SP_WISE_CNT", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    // Answers are stored where the result page reads them (putString2's store).
    public static void put(Context context, String key, String value) { putString2(context, key, value); }
    public static void putString(Context context, String key, String value) { putString2(context, key, value); }
}
