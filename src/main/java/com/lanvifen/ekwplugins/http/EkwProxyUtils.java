/*
 * Sends one HTTP request on behalf of the JS bridge and reports the outcome through ProxyCallBack.
 * Base parameters (platform, token, uid) are built once from the bridge data at construction. Each
 * handleRequest merges the request's own data over them and issues a GET or POST through
 * HttpProxy. Errors are turned into a JSON failure payload by getFailedJson before they reach the
 * listener, and both outcomes pass -1 as their time value.
 */
package com.lanvifen.ekwplugins.http;

import android.content.Context;
import android.util.Log;

import com.lanvifen.ekwplugins.data.EkProxyFailedEntity;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;

import common.utils.json.parser.JsonParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 封装接口代理请求类
 */
public class EkwProxyUtils {
    private static final String TAG = "EkwProxyUtils";
    private EkwJsBridge.CommonData mData;
    private ProxyCallBack mListener;
    private Map<String, String> mHttpParams;

    public EkwProxyUtils(Context context, EkwJsBridge.CommonData data, ProxyCallBack listener) {
        mData = data;
        mListener = listener;
        mHttpParams = generateParams(mData);
    }

    public interface ProxyCallBack {
        void onSuccess(String url, String resultJson, long resultTime);

        void onFailed(String url, int httpCode, String httpMsg, String failedJson, long reportTime);
    }

    /**
     * Expects the throwable to be a ResultException and takes the URL, the message and the codes
     * from it. The JSON detail code comes from the exception, while the listener's httpCode is the
     * one the HTTP layer passed in.
     */
    private void dealFailure(int httpCode, Throwable e) {
        if (mListener != null) {
            ResultException exception = (ResultException) e;
            // 失败时拼接JSON
            String failedJson = getFailedJson(exception.getJsCode(), exception.getHttpCode(), exception.getToastMessage());
            mListener.onFailed(exception.getRequestUrl(), httpCode, exception.getToastMessage(), failedJson, -1L);
        }
    }

    /**
     * The fixed keys go in first, so an entry in data.httpParams with the same name, such as uid,
     * replaces the fixed value; the uid is sent under both author_id and uid.
     */
    private static Map<String, String> generateParams(EkwJsBridge.CommonData data) {
        Map<String, String> params = new HashMap<>();
        params.put("os", "Android");
        params.put("token", data.token);
        params.put("author_id", data.uid);
        params.put("uid", data.uid);
        // 把其余的参数加到入
        if (data.httpParams != null && data.httpParams.size() > 0) {
            params.putAll(data.httpParams);
        }
        return params;
    }

    public static String getFailedJson(int jsCode, int httpCode, String msg) {
        EkProxyFailedEntity.DataEntity data = new EkProxyFailedEntity.DataEntity();
        // Appends the HTTP code in full-width parentheses, so the message "timeout" with code 504
        // becomes "timeout（504）".
        msg = String.format(Locale.getDefault(), "%s（%d）", msg, httpCode);
        data.setErrCode(jsCode);
        data.setErrMsg(msg);
        data.setDetailCode(httpCode);
        EkProxyFailedEntity entity = new EkProxyFailedEntity(data);
        String json = JsonParser.toJson(entity);

        Log.i(TAG, "getFailedJson: ====>" + json);
        return json;
    }

    /**
     * @param primary 主map，如果 另一个有则替换本map
     * @param other   抄写map
     * @return 合并之后的map
     */
    private static Map<String, String> mergeMap(Map<String, String> primary, Map<String, String> other) {
        // When either map is empty, the other map object itself is returned rather than a copy.
        // Only when both hold entries is a new HashMap built, with entries from other winning, so
        // {uid=1, os=Android} merged with {uid=2} gives {uid=2, os=Android}.
        if (other == null || other.isEmpty()) {
            return primary;
        }
        if (primary == null || primary.isEmpty()) {
            return other;
        }
        Map<String, String> result = new HashMap<>(primary);
        result.putAll(other);
        return result;
    }

    public void handleRequest(EkwProxyRequest request) {
        String url = request.url;
        Map<String, String> params = mergeMap(mHttpParams, request.data);
        // Only the exact string "GET" selects a GET; any other type, including null or lowercase
        // "get", is sent as a POST.
        if ("GET".equals(request.type)) {
            HttpProxy.getInstance().get(url, url, params, mData.useHttps, new BaseCallBack() {
                @Override
                public void onError(int code, Throwable e) {
                    super.onError(code, e);
                    dealFailure(code, e);
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (mListener != null) {
                        // -1L is passed as resultTime, since no time is measured here; the POST
                        // branch below does the same.
                        mListener.onSuccess(url, data, -1L);
                    }
                }
            });
        } else {
            HttpProxy.getInstance().post(request.url, request.url, params, mData.useHttps, new BaseCallBack() {
                @Override
                public void onError(int code, Throwable e) {
                    super.onError(code, e);
                    dealFailure(code, e);
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (mListener != null) {
                        mListener.onSuccess(url, data, -1L);
                    }
                }
            });
        }
    }
}
