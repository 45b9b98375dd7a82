/*
 * Flattens one reviewed answer for a results screen: the question's text, original audio and slice
 * bounds sit beside the student's recording, its duration, the scores and the engine result. Every
 * value apart from answer and recordResult is text, so callers parse any numbers themselves.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One row of the result review: question text and audio slice, the answer recording and its score. */
public class WiseAsResultBean {
    private String id;
    private String original_audio;
    private String text;
    private String realText;
    /**
     * start and duration describe the slice of original_audio; unlike TargetSentences they come
     * back as raw strings, so "1500" stays "1500" until a caller parses it.
     */
    private String start;
    private String duration;
    /**
     * score belongs to this row and totalScore is a separate field; both are unparsed strings.
     */
    private String score;
    private String audio;
    private String record_duration;
    private String ask;
    private String totalScore;
    /**
     * answer lists the accepted answers for ask; recordResult keeps the engine result.
     */
    private java.util.ArrayList<String> answer;
    private com.lanvifen.engine.RecordResult recordResult;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOriginal_audio() { return original_audio; }
    public void setOriginal_audio(String original_audio) { this.original_audio = original_audio; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getRealText() { return realText; }
    public void setRealText(String realText) { this.realText = realText; }
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public String getRecord_duration() { return record_duration; }
    public void setRecord_duration(String record_duration) { this.record_duration = record_duration; }
    public String getAsk() { return ask; }
    public void setAsk(String ask) { this.ask = ask; }
    public String getTotalScore() { return totalScore; }
    public void setTotalScore(String totalScore) { this.totalScore = totalScore; }
    public java.util.ArrayList<String> getAnswer() { return answer; }
    public void setAnswer(java.util.ArrayList<String> answer) { this.answer = answer; }
    public com.lanvifen.engine.RecordResult getRecordResult() { return recordResult; }
    public void setRecordResult(com.lanvifen.engine.RecordResult recordResult) { this.recordResult = recordResult; }
}
