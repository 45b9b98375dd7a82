/*
 * Holds one sentence of a paragraph answer: the text as given, the recognised realText and an int
 * score.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** Per-sentence detail of a paragraph answer: {text, realText, score}. */
public class HwParegraphSbcDetailsBean {
    private String text;
    private String realText;
    /**
     * The score defaults to 0 when it is never set.
     */
    private int score;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getRealText() { return realText; }
    public void setRealText(String realText) { this.realText = realText; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
