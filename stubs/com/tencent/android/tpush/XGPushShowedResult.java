// Stand-in for the XG / TPNS push SDK (com.tencent.android.tpush, not served): the called members only. There
// is no push service behind it; the receiver hands a broadcast's extras on as a text message.
package com.tencent.android.tpush;

/** A pushed notification that was shown. */
public class XGPushShowedResult {
    private final String title;
    private final String content;

    public XGPushShowedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
