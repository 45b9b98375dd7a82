// Stand-in for the Tencent X5 / TBS browser SDK (com.tencent.smtt, not served): the called members only, handing
// on to the system android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

/** The answer to a JavaScript dialog. */
public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
