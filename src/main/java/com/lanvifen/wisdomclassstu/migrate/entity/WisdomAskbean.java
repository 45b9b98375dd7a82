package com.lanvifen.wisdomclassstu.migrate.entity;

/** One ask text of a question item: {content}. */
public class WisdomAskbean {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
