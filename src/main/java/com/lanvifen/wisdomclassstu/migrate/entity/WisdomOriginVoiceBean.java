/*
 * Wraps one content string, an element of the list held in WisdomTitleBean.other.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One entry of WisdomTitleBean.other: {content}. */
public class WisdomOriginVoiceBean {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
