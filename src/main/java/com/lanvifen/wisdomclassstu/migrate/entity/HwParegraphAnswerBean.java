/*
 * Serializable answer record: the score breakdown (accuracy, fluency, integrity, overall, rank,
 * score), the audio, text and real text, timing ints, a record id and a list of detail beans. The
 * string fields start as "" and the numeric ones as 0, so a fresh bean reads without nulls except
 * for id and details. getDetails and getRecordId replace null with an empty value and store it;
 * the other getters return the fields unchanged.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HwParegraphAnswerBean implements Serializable{
    private int accuracy;
    private int fluency;
    private int integrity;
    private int overall;
    private int rank;
    private int score;
    /**
     * Starts as "", but setAudio accepts null.
     */
    private String audio = "";
    private String text = "";
    private String realText = "";
    private int duration;
    private int start;
    private int record_duration;
    /**
     * setRecordId may store null; getRecordId turns it back into "" and stores that.
     */
    private String recordId = "";

    /**
     * Has no default, so getId can return null.
     */
    private String id;
    private List<HwParegraphSbcDetailsBean> details;

    public int getAccuracy() {
        return accuracy;
    }

    public int getFluency() {
        return fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getOverall() {
        return overall;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public String getAudio() {
        return audio;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }

    public String getRealText() {
        return realText;
    }

    public List<HwParegraphSbcDetailsBean> getDetails() {
        // The created list is stored, so details added to it remain on the bean.
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setText(@NonNull String text) {
        this.text = text;
    }

    public void setRealText(@NonNull String realText) {
        this.realText = realText;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setDetails(List<HwParegraphSbcDetailsBean> details) {
        this.details = details;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        if (recordId == null) {
            recordId = "";
        }
        return recordId;
    }

    public void setRecord_duration(int record_duration) {
        this.record_duration = record_duration;
    }

    public int getRecord_duration() {
        return record_duration;
    }
}
