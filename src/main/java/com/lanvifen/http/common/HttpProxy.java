/*
 * Process-wide holder of the OkGoWrapper that every request goes through. Each method fetches the
 * client at call time, so requests made after initClient use the new one. When no client has been
 * set, the first use builds one with no context and a default Config.
 */
package com.lanvifen.http.common;

import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.OkGoWrapper;

import java.util.Map;

/**
 * The one entry to the HTTP client. initClient sets the client; until then a client with the default
 * Config is used.
 */
public class HttpProxy {
    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance.
     */
    private static volatile HttpProxy instance;
    private OkGoWrapper client;

    public static HttpProxy getInstance() {
        if (instance == null) {
            synchronized (HttpProxy.class) {
                if (instance == null) {
                    instance = new HttpProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the client for later calls only; requests already started keep running on the old
     * one.
     */
    public synchronized void initClient(OkGoWrapper client) {
        this.client = client;
    }

    public synchronized OkGoWrapper getClient() {
        // Created lazily under the same lock as initClient, so two threads cannot build two
        // default clients.
        if (client == null) {
            client = new OkGoWrapper(null, new Config.Builder().build());
        }
        return client;
    }

    public void get(String url, Object tag, Map<String, String> params, boolean https, CallBack callBack) {
        getClient().get(url, tag, params, https, callBack);
    }

    public void post(String url, Object tag, Map<String, String> params, boolean https, CallBack callBack) {
        getClient().post(url, tag, params, https, callBack);
    }

    public void upload(String url, Object tag, Map<String, String> headers, Map<String, Object> params, boolean https,
                       ProgressCallBack callBack) {
        getClient().upload(url, tag, headers, params, https, callBack);
    }

    public void download(String url, Object tag, Map<String, String> headers, String destFileDir, String fileName,
                         boolean https, ProgressCallBack callBack) {
        getClient().download(url, tag, headers, destFileDir, fileName, https, callBack);
    }

    public void cancelTag(Object tag) {
        getClient().cancelTag(tag);
    }
}
