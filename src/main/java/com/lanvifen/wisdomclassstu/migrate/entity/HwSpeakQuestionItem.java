package com.lanvifen.wisdomclassstu.migrate.entity;

/** One word tile of a speak-as-required question: {key, text}; isTrue marks a tile placed in the right slot (local). */
public class HwSpeakQuestionItem {
    private String key;
    private String text;
    private boolean isTrue;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean isTrue() { return isTrue; }
    public void setTrue(boolean isTrue) { this.isTrue = isTrue; }
}
