/*
 * Serializable holder for one answer's id, audio, text, real text and score values. Unlike the
 * beans with null-guarding getters, every getter here returns the field as stored, so each String
 * field is null until set.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class WisdomAnswerAnsEntity implements Serializable {

    private String id;
    private String audio;
    private String text;
    /**
     * realText is independent of text: no getter derives one from the other.
     */
    private String realText;
    private String score;
    private String accuracy;
    private String integrity;
    private String fluency;
    /**
     * Kept as an int, so it is 0 when never set, whereas ParagraphSentenceBean stores its
     * record_duration as text and parses it on read.
     */
    private int record_duration;

    public String getAccuracy() {
        return accuracy;
    }

    public String getAudio() {
        return audio;
    }

    public String getFluency() {
        return fluency;
    }

    public String getId() {
        return id;
    }

    public String getIntegrity() {
        return integrity;
    }

    public String getRealText() {
        return realText;
    }

    public int getRecord_duration() {
        return record_duration;
    }

    public String getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setFluency(String fluency) {
        this.fluency = fluency;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegrity(String integrity) {
        this.integrity = integrity;
    }

    public void setRealText(String realText) {
        this.realText = realText;
    }

    public void setRecord_duration(int record_duration) {
        this.record_duration = record_duration;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setText(String text) {
        this.text = text;
    }
}
