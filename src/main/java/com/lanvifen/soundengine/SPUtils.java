/*
 * Saves and reads one JSON string in a private SharedPreferences store.
 */
package com.lanvifen.soundengine;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String ENGLINE_CONFIG = "ENGLINE_CONFIG";
    private static final String ENGLINE_CONFIG_JSON = "RECORD_CONFIG";

    //存取Json
    public static void setConfigRecordJson(Context context, String json) {
        if (context == null) return;
        SharedPreferences configs = context.getSharedPreferences(ENGLINE_CONFIG, Context.MODE_PRIVATE);
        // commit writes to disk synchronously before returning; a null context is skipped without
        // any error.
        configs.edit().putString(ENGLINE_CONFIG_JSON, json).commit();
    }

    //未保存过时返回空串
    public static String getConfigRecordJson(Context context) {
        // Unlike the setter, this does not check context for null.
        return context.getSharedPreferences(ENGLINE_CONFIG, Context.MODE_PRIVATE).getString(ENGLINE_CONFIG_JSON, "");
    }

}
