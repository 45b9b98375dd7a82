/*
 * Serializable fragment of an item: its text and audio, timing values kept as strings, correctness
 * and progress flags, recording paths and the scoring result for a recording. start, duration and
 * record_duration are parsed on each read with HwTextUtils.parseIntOrDefault and a fallback of 0,
 * with no lower bound. Most string getters store "" in place of null; getIsFisrst stores "1" for
 * null or empty, and getReal_text falls back to the text. errChars, score and speechEntity are
 * declared further down but belong to the same serialized state.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HwFindListTextBean implements Serializable {
    private String audio;
    private String text;
    private String start;
    /**
     * Parsed by getDuration; a null value reads as 0.
     */
    private String duration;

    private boolean right;      //这是是否是对的
    private boolean is_do;      //用于记录是否已经做过

    private String id;

    /**
     * Kept as an int, while is_true is a string; the two are set separately.
     */
    private int isSubmit;
    private String is_true;

    private String real_text;
    private String record_duration;
    private RecordResult recordResult;

    /**
     * Both default on read: mainId to "" and isFisrst to "1".
     */
    private String mainId;
    private String isFisrst;

    private String recordPath;
    private String recordPathA;     //A的录音

    public int getDuration() {
        // Parses on every call without caching, so setDuration takes effect at once.
        return HwTextUtils.parseIntOrDefault(duration, 0);
    }

    public ArrayList<RecordResult.Fragment> getErrChars() {
        // A null list is replaced by a stored empty list, so fragments added to it stay on the
        // bean.
        if (errChars == null) {
            errChars = new ArrayList<>();
        }
        return errChars;
    }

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

    public String getMainId() {
        if (mainId == null) {
            mainId = "";
        }
        return mainId;
    }

    public String getIsFisrst() {
        // Both null and "" read as "1", and that value is then stored.
        if (isFisrst == null || "".equals(isFisrst)) {
            isFisrst = "1";
        }
        return isFisrst;
    }

    public String getText() {
        if (text == null) {
            text = "";
        }
        return text;
    }

    public int getStart() {
        return HwTextUtils.parseIntOrDefault(start, 0);
    }

    public int getIsSubmit() {
        return isSubmit;
    }

    public String getIs_true() {
        return is_true;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isIs_do() {
        return is_do;
    }

    public String getReal_text() {
        // A null or empty real_text takes the current text, which is never null; the copy is
        // stored, so later setText calls do not change it.
        if (real_text == null || "".equals(real_text)) {
            real_text = getText();
        }
        return real_text;
    }

    public int getRecord_duration() {
        // Unlike CommonHwEntity, no 2000 floor is applied here; a null value reads as 0.
        return HwTextUtils.parseIntOrDefault(record_duration, 0);
    }

    public RecordResult getRecordResult() {
        return recordResult;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFisrst(String isFisrst) {
        this.isFisrst = isFisrst;
    }

    public void setErrChars(ArrayList<RecordResult.Fragment> errChars) {
        this.errChars = errChars;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setRecord_duration(String record_duration) {
        this.record_duration = record_duration;
    }

    public void setReal_text(String real_text) {
        this.real_text = real_text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public void setIs_true(String is_true) {
        this.is_true = is_true;
    }

    public void setRecordResult(RecordResult recordResult) {
        this.recordResult = recordResult;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }

    public void setIs_do(boolean is_do) {
        this.is_do = is_do;
    }

    /**
     * Score as text; null until setScore is called.
     */
    private String score;

    public String getScore() {
        return score;
    }

    public String getRecordPath() {
        // A null path is stored and returned as "".
        if (recordPath == null) {
            recordPath = "";
        }
        return recordPath;
    }

    public String getRecordPathA() {
        if (recordPathA == null) {
            recordPathA = "";
        }
        return recordPathA;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setRecordPathA(String recordPathA) {
        this.recordPathA = recordPathA;
    }

    private ArrayList<RecordResult.Fragment> errChars;
    private SpeechTempEntity speechEntity;

    public SpeechTempEntity getSpeechEntity() {
        return speechEntity;
    }

    public void setSpeechEntity(SpeechTempEntity speechEntity) {
        this.speechEntity = speechEntity;
    }
}
