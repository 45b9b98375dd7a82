// Stand-in for the Tencent X5 / TBS browser SDK (com.tencent.smtt, not served): the called members only, handing
// on to the system android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

/** Decides whether a load with a certificate error goes on. */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
