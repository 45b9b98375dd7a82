/*
 * Pairs a question id with its analysis object; there is no logic, and a missing analyz key leaves
 * the field null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One 117 question: {id, analyz}. */
public class WisdomDataQuestionBean {
    private String id;
    private WisdomAnalyzBean analyz;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public WisdomAnalyzBean getAnalyz() { return analyz; }
    public void setAnalyz(WisdomAnalyzBean analyz) { this.analyz = analyz; }
}
