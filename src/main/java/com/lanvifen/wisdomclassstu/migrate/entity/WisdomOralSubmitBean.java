/*
 * Submission payload for one oral question: its id plus the answered items, reusing
 * WisdomQuestionItemBean so each item's recording fields travel with it.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** Submitted answers of one oral question: {id, ans}. */
public class WisdomOralSubmitBean {
    private String id;
    private java.util.ArrayList<WisdomQuestionItemBean> ans;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public java.util.ArrayList<WisdomQuestionItemBean> getAns() { return ans; }
    public void setAns(java.util.ArrayList<WisdomQuestionItemBean> ans) { this.ans = ans; }
}
