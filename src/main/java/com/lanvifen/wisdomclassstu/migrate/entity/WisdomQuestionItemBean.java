/*
 * Carries one oral question item through asking, recording and scoring. Server fields give the
 * ask, accepted answers and score; local fields keep the student's audio, recording duration,
 * local score, record id, overall result, file path and the engine's error fragments. The same
 * object goes into WisdomOralSubmitBean.ans when answers are sent.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One oral question item: the ask, accepted answers, and the student recording and score (local fields after score_local). */
public class WisdomQuestionItemBean {
    private String id;
    private String ask;
    /**
     * answer is a list because one item can carry several accepted answers; it stays null when the
     * key is absent.
     */
    private java.util.ArrayList<String> answer;
    /**
     * score and score_local are ints that default to 0, so an unscored item and a zero score look
     * the same.
     */
    private int score;
    private String audio;
    private int record_duration;
    private int score_local;
    private String recordId;
    private String overall;
    private String record_path;
    /**
     * errChars stores RecordResult.Fragment entries from the engine; it is null until set.
     */
    private java.util.ArrayList<com.lanvifen.engine.RecordResult.Fragment> errChars;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAsk() { return ask; }
    public void setAsk(String ask) { this.ask = ask; }
    public java.util.ArrayList<String> getAnswer() { return answer; }
    public void setAnswer(java.util.ArrayList<String> answer) { this.answer = answer; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public int getRecord_duration() { return record_duration; }
    public void setRecord_duration(int record_duration) { this.record_duration = record_duration; }
    public int getScore_local() { return score_local; }
    public void setScore_local(int score_local) { this.score_local = score_local; }
    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public String getOverall() { return overall; }
    public void setOverall(String overall) { this.overall = overall; }
    public String getRecord_path() { return record_path; }
    public void setRecord_path(String record_path) { this.record_path = record_path; }
    public java.util.ArrayList<com.lanvifen.engine.RecordResult.Fragment> getErrChars() { return errChars; }
    public void setErrChars(java.util.ArrayList<com.lanvifen.engine.RecordResult.Fragment> errChars) { this.errChars = errChars; }
}
