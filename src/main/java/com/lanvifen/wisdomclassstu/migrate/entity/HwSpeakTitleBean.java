/*
 * Holds a title entry of a speaking exercise, made up of an id, ids, stem text and two audio
 * references, all strings. Every getter turns a null field into "" and stores it, so reads never
 * return null and the field is no longer null after the first read. The setters store whatever
 * they are given, including null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class HwSpeakTitleBean implements Serializable {

    private String id;
    private String stem;
    private String stem_audio;
    private String question_audio;
    private String ids;

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public String getIds() {
        if (ids == null) {
            ids = "";
        }
        return ids;
    }

    public String getQuestion_audio() {
        if (question_audio == null) {
            question_audio = "";
        }
        return question_audio;
    }

    public String getStem() {
        if (stem == null) {
            stem = "";
        }
        return stem;
    }

    public String getStem_audio() {
        if (stem_audio == null) {
            stem_audio = "";
        }
        return stem_audio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setQuestion_audio(String question_audio) {
        this.question_audio = question_audio;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public void setStem_audio(String stem_audio) {
        this.stem_audio = stem_audio;
    }
}
