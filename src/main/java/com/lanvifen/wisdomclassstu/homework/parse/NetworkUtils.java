/*
 * Answers whether the device is online, using the active network from ConnectivityManager. It also
 * turns server error responses into toasts. handleErrorResponse first drops a fixed list of status
 * codes. It then tries to read error as JSON: a listed "intent" or "intend" value suppresses
 * output, and otherwise "errlog" and "error_msg" are shown. When error is not JSON, it shows the
 * raw text, or the result_failure string if that text is empty.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;

import org.json.JSONObject;

public class NetworkUtils {

    /**
     * Holds the last value computed by getAvailable.
     */
    private static volatile boolean available = true;
    private static Context appContext;

    /**
     * True only when the active network is Wi-Fi or mobile and connected; any other transport type
     * counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isWifiConnected(context) || isMobileConnected(context);
    }

    /**
     * The first caller's context supplies the application context that serves as the lock. A null
     * context on that first call throws.
     */
    public static boolean getAvailable(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Synchronizing on the single application context makes concurrent getAvailable calls
        // compute and store one at a time.
        synchronized (appContext) {
            available = isNetworkAvailable(context);
            return available;
        }
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both this check and the Wi-Fi check return false.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return networkInfo.isConnected();
        }
        return false;

    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.isConnected();
        }
        return false;
    }

    public static void showError(int code, Context context, String error) {
        handleErrorResponse(code, context, error, false);
    }

    /**
     * A null context still goes to showToastRes and returns without parsing error.
     */
    public static void handleErrorResponse(int code, Context context, String error, boolean reset) {
        AppLog.logError("NetWorkActivity", "错误信息：------------->" + error);
        if (context == null) {
            ContextUtilsKt.showToastRes(context, R.string.result_failure);
            return;
        }
        // For example, code 40001 returns here with nothing shown, while code 500 goes on to parse
        // error.
        if (code != 3 && ("20000".equals(String.valueOf(code)) || "30000".equals(String.valueOf(code)) || "40000".equals(String.valueOf(code))
                || "40001".equals(String.valueOf(code)) || "40002".equals(String.valueOf(code)) || "10006".equals(String.valueOf(code))
                || String.valueOf(60006).equals(String.valueOf(code)))) {
            return;
        }
        try {
            // Text that is not JSON throws into the catch, which shows it as is; for example,
            // "timeout" becomes a toast reading "timeout".
            final JSONObject jsonObject = new JSONObject(error);
            if (jsonObject.has("errlog")) {
                AppLog.logError("NetWorkActivity", "errlog=" + jsonObject.getString("errlog"));
            }
            if (jsonObject.has("error_msg")) {
                AppLog.logError("NetWorkActivity", "error_msg=" + jsonObject.getString("error_msg"));
            }
            if (jsonObject.has("intent")) {
                String intent = jsonObject.getString("intent");
                if ("20000".equals(intent) || "30000".equals(intent) || "40000".equals(intent)
                        || "40001".equals(intent) || "40002".equals(intent) || "10006".equals(intent)
                        || String.valueOf(60006).equals(intent)) {
                    return;
                }
            }
            // This list lacks 60006, so an "intend" of 60006 still leads to a toast.
            if (jsonObject.has("intend")) {
                String intend = jsonObject.getString("intend");
                if ("20000".equals(intend) || "30000".equals(intend) || "40000".equals(intend)
                        || "40001".equals(intend) || "40002".equals(intend) || "10006".equals(intend)) {
                    return;
                }
            }
            // When both keys are present, two toasts are shown, errlog first; valid JSON with
            // neither key shows nothing.
            if (jsonObject.has("errlog")) {
                ContextUtilsKt.showToast(context, jsonObject.getString("errlog"));
            }
            if (jsonObject.has("error_msg")) {
                ContextUtilsKt.showToast(context, jsonObject.getString("error_msg"));
            }
        } catch (Exception ex) {
            if (!TextUtils.isEmpty(error)) {
                ContextUtilsKt.showToast(context, error);
            } else {
                ContextUtilsKt.showToastRes(context, R.string.result_failure);
            }
            ex.printStackTrace();
        }
    }


    public static boolean isConnected(Context context) { return isNetworkAvailable(context); }
}
