/*
 * Unwraps a server response: parseData parses the text as a JSON object, retrying once after
 * stripping HTML-like tags, and returns the "data" member as a string, or throws ApiException when
 * status is 1 and data is an object.
 */
package com.lanvifen.ekwplugins.sysinfo;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据
 */

public class JsonParser {

    public static String parseData(String urlHtml) throws JSONException, ApiException {
        String jsonStr = "";
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(urlHtml);
        } catch (JSONException jsonException) {
            // Runs only when the raw text is not valid JSON; if the stripped text is still
            // invalid, the second JSONException propagates to the caller.
            Pattern p = Pattern.compile("<(S*?)[^>]*>.*?|<.*? />");
            Matcher m = p.matcher(urlHtml);
            String replaceStr = m.replaceAll("");
            jsonObj = new JSONObject(replaceStr);
        }
        JSONObject data = jsonObj.optJSONObject("data");
        if (1 == jsonObj.optInt("status") && data != null) { // 获取数据失败
            int code = 0;
            String message = "";
            if (data != null) {
                code = data.optInt("intent");
                int intend = data.optInt("intend");
                // The code is the larger of "intent" and "intend", each 0 when absent; for
                // example, intent 3 and intend 5 give 5.
                code = Math.max(code, intend);
                message = data.optString("error_msg");
                if (TextUtils.isEmpty(message)) {
                    message = data.optString("errlog");
                }
            }
            throw new ApiException(code, message);
        } else if (data == null) {
            JSONArray dataArr = jsonObj.optJSONArray("data");
            if (dataArr != null) {
                jsonStr = dataArr.toString();
            }
        } else {
            jsonStr = data.toString();
        }
        return jsonStr;
    }

    public static class ApiException extends Exception {
        public int code;
        public String message;

        public ApiException(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
