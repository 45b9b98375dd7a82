/*
 * Holds one entry of a TargetSentenceBean list: an id, text, audio and a list of TargetSentences.
 * Each getter replaces a null field with "" or a new empty list and keeps it, so none returns
 * null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TargetSentenceListBean implements Serializable {

    private String id;
    private String txt;
    private String audio;
    private List<TargetSentences> sentence;

    public String getAudio() {
        if (audio == null) {
            audio = "";
        }
        return audio;
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    /**
     * The returned list is the stored one, so edits to it persist in this bean.
     */
    public List<TargetSentences> getSentence() {
        if (sentence == null) {
            sentence = new ArrayList<>();
        }
        return sentence;
    }

    public String getTxt() {
        if (txt == null) {
            txt = "";
        }
        return txt;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSentence(List<TargetSentences> sentence) {
        this.sentence = sentence;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
