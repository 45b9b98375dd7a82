/*
 * Forwards calls from page JavaScript to one registered local-event handler, and does nothing
 * until setWebViewClient has supplied that handler. showSource hands page text to
 * JsonParser.parseData and turns an ApiException into a local event. toLocalEvent forwards its
 * name and params unchanged.
 */
package com.lanvifen.ekwplugins.jsbridge.x5;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanvifen.ekwplugins.sysinfo.JsonParser;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;

import org.json.JSONException;

/**
 * TBS内核的调用类,原始调用方式
 */
public class EkwJsInterface {
    private EkwJsBridge.EkwLocalEventHandle mWebViewClient = null;

    public void setWebViewClient(EkwJsBridge.EkwLocalEventHandle client) {
        mWebViewClient = client;
    }

    @JavascriptInterface
    public void showSource(String html) {
        if (mWebViewClient == null) {
            return;
        }
        try {
            JsonParser.parseData(html);
        } catch (JsonParser.ApiException exp) {
            String msg = exp.message;
            if (TextUtils.isEmpty(msg)) {
                msg = "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5~";
            }
            // An ApiException with code 10000 is reported as "ek_login_failed" and any other code
            // as "html_failure". An empty message is first replaced by the fixed text above.
            if (exp.code == 10000) {
                mWebViewClient.handleLocalEvent("ek_login_failed", msg);
            } else {
                mWebViewClient.handleLocalEvent("html_failure", msg);
            }
        } catch (JSONException e) {
            // Malformed JSON and any other failure are only printed, so the handler gets no event
            // for them.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toLocalEvent(String name, String params) {
        if (mWebViewClient != null) {
            mWebViewClient.handleLocalEvent(name, params);
        }
    }
}
