/*
 * Holds one sentence's data together with the scoring of a recording of it, keeping every scalar
 * as a String and converting it on read. Getters for identifier and text fields replace a null
 * field with an empty string and write it back, so once read the field stays non-null. getText and
 * getReal_txt also store their formatted output, so reading changes state. The int getters parse
 * the stored text on each call through HwTextUtils.parseIntOrDefault with 0 as the default. Score
 * fields, record paths, recordResult and speechEntity are returned exactly as set, so they can be
 * null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;
import com.lanvifen.wisdomclassstu.homework.parse.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance succeeds only if the non-null speechEntity, recordResult and
 * errChars contents are serializable as well.
 */
public class ParagraphSentenceBean implements Serializable {
    private String id;
    private String sid;
    private String rid;
    private String article_id;
    private String orders;
    private String text;
    private String real_txt;
    private String translation;
    private String start;
    private String types;
    private String isdel;

    private String duration;
    private String audio;

    private String record_duration;

    private String overall;
    private String score;
    private String integrity;
    private String fluency;
    private String rank;

    private String recordId;
    private String recordAudio;
    private String lastPath;

    private SpeechTempEntity speechEntity;

    private RecordResult recordResult;

    /**
     * Stored as text like duration, start and record_duration, and turned into ints only by their
     * getters.
     */
    private String p_duration;
    private String p_start;
    private String p_record_duration;


    public String getArticle_id() {
        if (article_id == null) {
            article_id = "";
        }
        return article_id;
    }

    public String getAudio() {
        if (audio == null) {
            audio = "";
        }
        return audio;
    }

    /**
     * Nothing is cached: each call parses again, so after setDuration("350") this returns 350.
     */
    public int getDuration() {
        return HwTextUtils.parseIntOrDefault(duration, 0);
    }

    /**
     * Filled only through setErrChars; it has no counterpart among the String fields.
     */
    private ArrayList<RecordResult.Fragment> errChars;

    /**
     * Returns the stored list itself, not a copy, so adding fragments to it changes this bean;
     * when the field is null a new empty ArrayList is stored first.
     */
    public ArrayList<RecordResult.Fragment> getErrChars() {
        if (errChars == null || "".equals(errChars)) {
            errChars = new ArrayList<>();
        }
        return errChars;
    }

    public String getFluency() {
        return fluency;
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public String getIntegrity() {
        return integrity;
    }

    public String getIsdel() {
        if (isdel == null) {
            isdel = "";
        }
        return isdel;
    }

    public String getLastPath() {
        return lastPath;
    }

    public String getOrders() {
        if (orders == null) {
            orders = "";
        }
        return orders;
    }

    public String getOverall() {
        return overall;
    }

    public int getP_duration() {
        return HwTextUtils.parseIntOrDefault(p_duration, 0);
    }

    public int getP_record_duration() {
        return HwTextUtils.parseIntOrDefault(p_record_duration, 0);
    }

    public int getP_start() {
        return HwTextUtils.parseIntOrDefault(p_start, 0);
    }

    public String getRank() {
        return rank;
    }

    /**
     * Falls back to getText() when real_txt is null or empty, and that call formats and stores
     * text too. The result is formatted again and written into real_txt, so once filled it no
     * longer follows later setText calls.
     */
    public String getReal_txt() {
        if (real_txt == null || "".equals(real_txt)) {
            real_txt = getText();
        }
        real_txt = StringUtils.formatText(real_txt);
        return real_txt;
    }

    public String getRecordAudio() {
        return recordAudio;
    }

    public String getRecordId() {
        return recordId;
    }

    public RecordResult getRecordResult() {
        return recordResult;
    }

    /**
     * Returns the decimal text of the parsed int rather than the stored string, so "1200" comes
     * back as "1200" but always in the form String.valueOf produces.
     */
    public String getRecord_duration() {
        return String.valueOf(HwTextUtils.parseIntOrDefault(record_duration, 0));
    }

    public String getRid() {
        if (rid == null) {
            rid = "";
        }
        return rid;
    }

    public String getScore() {
        return score;
    }

    public String getSid() {
        if (sid == null) {
            sid = "";
        }
        return sid;
    }



    public SpeechTempEntity getSpeechEntity() {
        return speechEntity;
    }

    public int getStart() {
        return HwTextUtils.parseIntOrDefault(start, 0);
    }

    /**
     * Null becomes "" before formatting; the formatted output replaces the field, so each call
     * runs StringUtils.formatText on text that was already formatted.
     */
    public String getText() {
        if (text == null) {
            text = "";
        }
        text = StringUtils.formatText(text);
        return text;
    }

    public String getTranslation() {
        if (translation == null) {
            translation = "";
        }
        return translation;
    }

    public String getTypes() {
        if (types == null) {
            types = "";
        }
        return types;
    }



    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }



    public void setErrChars(ArrayList<RecordResult.Fragment> errChars) {
        this.errChars = errChars;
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

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setOverall(String overall) {
        this.overall = overall;
    }

    public void setP_duration(String p_duration) {
        this.p_duration = p_duration;
    }


    public void setP_record_duration(String p_record_duration) {
        this.p_record_duration = p_record_duration;
    }

    public void setP_start(String p_start) {
        this.p_start = p_start;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * Setting null or "" makes the next getReal_txt fall back to the formatted text again.
     */
    public void setReal_txt(String real_txt) {
        this.real_txt = real_txt;
    }

    public void setRecordAudio(String recordAudio) {
        this.recordAudio = recordAudio;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }


    public void setRecordResult(RecordResult recordResult) {
        this.recordResult = recordResult;
    }

    public void setRecord_duration(String record_duration) {
        this.record_duration = record_duration;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSpeechEntity(SpeechTempEntity speechEntity) {
        this.speechEntity = speechEntity;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }


    public void setTypes(String types) {
        this.types = types;
    }
}
