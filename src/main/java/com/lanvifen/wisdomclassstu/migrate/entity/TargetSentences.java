/*
 * Holds one target sentence as read from the homework JSON, plus state kept on the device once a
 * recording is made. Timing fields are stored as raw strings and become ints only when read,
 * through HwTextUtils.parseIntOrDefault with 0 as the fallback. getKeep reuses that parsed
 * duration as the length of the model audio played before recording.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One target sentence (119): text, audio slice and the local recording result. */
public class TargetSentences {
    private String id;
    private String text;
    private String real_txt;
    private String translation;
    private String audio;
    /**
     * start, duration and record_duration stay as text; each int getter parses on every call, so a
     * later setter is seen at once and "1500" reads as 1500.
     */
    private String start;
    private String duration;
    private String record_duration;
    private String score;
    /**
     * recordPath, recordResult and speechEntity hold the local recording's file path, engine
     * result and speech entity; they stay null until a setter fills them.
     */
    private String recordPath;
    private com.lanvifen.engine.RecordResult recordResult;
    private SpeechTempEntity speechEntity;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getReal_txt() { return real_txt; }
    public void setReal_txt(String real_txt) { this.real_txt = real_txt; }
    public String getTranslation() { return translation; }
    public void setTranslation(String translation) { this.translation = translation; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    /**
     * Nothing is cached, so a value that fails to parse yields the 0 fallback again on each read.
     */
    public int getStart() { return com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils.parseIntOrDefault(start, 0); }
    public void setStart(String start) { this.start = start; }
    public int getDuration() { return com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils.parseIntOrDefault(duration, 0); }
    public void setDuration(String duration) { this.duration = duration; }
    public int getRecord_duration() { return com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils.parseIntOrDefault(record_duration, 0); }
    public void setRecord_duration(String record_duration) { this.record_duration = record_duration; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getRecordPath() { return recordPath; }
    public void setRecordPath(String recordPath) { this.recordPath = recordPath; }
    public com.lanvifen.engine.RecordResult getRecordResult() { return recordResult; }
    public void setRecordResult(com.lanvifen.engine.RecordResult recordResult) { this.recordResult = recordResult; }
    public SpeechTempEntity getSpeechEntity() { return speechEntity; }
    public void setSpeechEntity(SpeechTempEntity speechEntity) { this.speechEntity = speechEntity; }
    // Length of the model-audio slice played before recording (the JSON has no separate keep time).
    public int getKeep() { return getDuration(); }
}
