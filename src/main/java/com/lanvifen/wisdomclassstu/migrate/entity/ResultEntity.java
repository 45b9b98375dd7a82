/*
 * Plain data holder for one group's submitted answers: a group id paired with its list of
 * HwFinishSubmitEntity answers, accessors only.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** Submitted answers of one group: {id, ans}. */
public class ResultEntity {
    private String id;
    private java.util.ArrayList<HwFinishSubmitEntity> ans;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public java.util.ArrayList<HwFinishSubmitEntity> getAns() { return ans; }
    public void setAns(java.util.ArrayList<HwFinishSubmitEntity> ans) { this.ans = ans; }
}
