package com.lanvifen.wisdomclassstu.migrate.entity;

/** Title of a 117 question: {other} holds a JSON list of {content} (audio urls). */
public class WisdomTitleBean {
    private String other;

    public String getOther() { return other; }
    public void setOther(String other) { this.other = other; }
}
