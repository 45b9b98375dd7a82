// Stand-in for the XG / TPNS push SDK (com.tencent.android.tpush, not served): the called members only. There
// is no push service behind it; the receiver hands a broadcast's extras on as a text message.
package com.tencent.android.tpush;

/** A pushed message that is delivered to the app, not shown as a notification. */
public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
