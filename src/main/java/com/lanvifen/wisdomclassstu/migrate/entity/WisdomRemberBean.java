package com.lanvifen.wisdomclassstu.migrate.entity;

/** Answers of one target-sentence group as read back from a submit: {ans}. */
public class WisdomRemberBean {
    private java.util.ArrayList<HwFinishSubmitEntity> ans;

    public java.util.ArrayList<HwFinishSubmitEntity> getAns() { return ans; }
    public void setAns(java.util.ArrayList<HwFinishSubmitEntity> ans) { this.ans = ans; }
}
