/*
 * Wraps one NetworkRequest, built once per wrapper, and forwards POST, GET and OSS upload calls to
 * it, always passing false as the second argument. Request parameters are first copied into a new
 * map, so the caller's map is never handed on.
 */
package com.lanvifen.engine;

import android.content.Context;

import com.lanvifen.http.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

public class EngineRequestWrapper {

    private NetworkRequest mReq;

    public EngineRequestWrapper(Context context) {
        mReq = new NetworkRequest(context, "", false);
    }

    public void reqPost(String url, Map<String, String> params, int tag, NetworkRequest.NetworkCallBack callBack) {
        // A null params becomes an empty map, because mergeMap then returns the empty base.
        params = mergeMap(new HashMap<>(), params);
        mReq.reqPost(url, false, params, tag, callBack);
    }

    public void reqGet(String url, Map<String, String> params, int tag, NetworkRequest.NetworkCallBack callBack) {
        params = mergeMap(new HashMap<>(), params);
        mReq.reqGet(url, false, params, tag, callBack);
    }

    public void ossUpload(String localPath, String remoteUrl, int timeout, int tag, NetworkRequest.OSSUploadCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        mReq.ossUpload(localPath, false, map, remoteUrl, timeout, tag, callback);
    }

    /**
     * Keys from modifier override base: base {a=1} and modifier {a=2} give {a=2}.
     */
    private static Map<String, String> mergeMap(Map<String, String> base, Map<String, String> modifier) {
        if (modifier == null) return base;
        if (base == null) return modifier;
        Map<String, String> merged = new HashMap<>(base);
        merged.putAll(modifier);
        return merged;
    }
}
