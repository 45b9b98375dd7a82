/*
 * Keeps a question sentence as text fields exactly as the JSON gives them, including timing and
 * the is_true flag. Unlike TargetSentences, nothing is parsed here, so callers must convert start,
 * duration and score themselves.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One question sentence of a work: {id, audio, text, realTxt, start, duration, is_true, score}. */
public class WisdomOriginSentenceBean {
    private String id;
    private String audio;
    private String text;
    private String realTxt;
    private String start;
    private String duration;
    /**
     * is_true and score are kept as raw strings, so whatever text the server sends reaches callers
     * unchanged.
     */
    private String is_true;
    private String score;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getRealTxt() { return realTxt; }
    public void setRealTxt(String realTxt) { this.realTxt = realTxt; }
    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getIs_true() { return is_true; }
    public void setIs_true(String is_true) { this.is_true = is_true; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
}
