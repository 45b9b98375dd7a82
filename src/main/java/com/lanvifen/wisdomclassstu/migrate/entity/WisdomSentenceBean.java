package com.lanvifen.wisdomclassstu.migrate.entity;

/** Answer part of a fetched homework: {ans (JSON text), score}. */
public class WisdomSentenceBean {
    private String ans;
    private String score;

    public String getAns() { return ans; }
    public void setAns(String ans) { this.ans = ans; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
}
