package com.lanvifen.ekwplugins.jsbridge;

/**
 * The host of the bridge: handles events itself (true = handled) and hears how proxied requests ended.
 */
public interface EkwJsBridgeListener {
    boolean customizedLocalEvent(String event, String json);

    void onNetProxySuccess(String action, String reqJson, String respJson, long time);

    void onNetProxyFailed(String action, String reqJson, int code, String desc, long time);
}
