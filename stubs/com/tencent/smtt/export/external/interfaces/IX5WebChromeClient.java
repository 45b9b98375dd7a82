// Stand-in for the Tencent X5 / TBS browser SDK (com.tencent.smtt, not served): the called members only, handing
// on to the system android.webkit.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    /** Told by the page's owner when a full-screen (custom) view has been closed. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
