/*
 * Holds one answered item's texts, audio references, timings and score parts, with the score parts
 * kept as strings and the durations and start offset as ints. The times can also be set from text
 * through String overloads that parse with toInt, so text that is not a number is stored as 0.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One submitted answer row (index/submit "ans"). */
public class HwFinishSubmitEntity {
    private String id;
    private String text;
    private String realText;
    private String role;
    private String translation;
    private String play_audio;
    private int duration;
    private int start;
    private int record_duration;
    private String record_id;
    private String audio;
    /**
     * The score, accuracy, integrity and fluency are kept as text, unlike the int timings.
     */
    private String score;
    private String accuracy;
    private String integrity;
    private String fluency;
    /**
     * right stays false unless it is set.
     */
    private boolean right;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getRealText() { return realText; }
    public void setRealText(String realText) { this.realText = realText; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getTranslation() { return translation; }
    public void setTranslation(String translation) { this.translation = translation; }
    public String getPlay_audio() { return play_audio; }
    public void setPlay_audio(String play_audio) { this.play_audio = play_audio; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public int getRecord_duration() { return record_duration; }
    public void setRecord_duration(int record_duration) { this.record_duration = record_duration; }
    public String getRecord_id() { return record_id; }
    public void setRecord_id(String record_id) { this.record_id = record_id; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getAccuracy() { return accuracy; }
    public void setAccuracy(String accuracy) { this.accuracy = accuracy; }
    public String getIntegrity() { return integrity; }
    public void setIntegrity(String integrity) { this.integrity = integrity; }
    public String getFluency() { return fluency; }
    public void setFluency(String fluency) { this.fluency = fluency; }
    public boolean isRight() { return right; }
    public void setRight(boolean right) { this.right = right; }

    // Times also arrive as text from the homework JSON.
    public void setDuration(String duration) { this.duration = toInt(duration); }
    /**
     * Parses like the setDuration overload above it, so " 250 " gives 250.
     */
    public void setStart(String start) { this.start = toInt(start); }
    public void setRecord_duration(String record_duration) { this.record_duration = toInt(record_duration); }

    /**
     * Trims the value and parses it as a decimal int. Any failure gives 0: null (the trim throws
     * and is caught), "1.5", "" or a value outside the int range such as "3000000000".
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
