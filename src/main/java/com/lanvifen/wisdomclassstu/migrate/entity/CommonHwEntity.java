/*
 * Holds one homework item for speech practice: its text forms, audio, timing values and the
 * scoring results for a recording. Timing values arrive as strings and are parsed to int on each
 * read through HwTextUtils.parseIntOrDefault, with 0 as the fallback; two of them are then raised
 * to at least 2000. Several getters replace a null field with "" or an empty list and store it, so
 * reading can change the object. Setters store values as given, except setAudio and
 * setTranslation, which turn null into "".
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;

import java.util.ArrayList;

public class CommonHwEntity {
    private String id;
    private String hw_type;
    private String article_id;
    private String role;
    private String sentence;
    private String score;
    private String audio;
    /**
     * Kept as text; getStart parses it on every call.
     */
    private String start;
    /**
     * String form; getRecord_duration applies a lower bound on read.
     */
    private String record_duration;
    private boolean hasRead;
    private String keep;//录音延时
    private SpeechTempEntity speechEntity;

    private String recordPath;

    /**
     * Falls back to text when empty; see getRealText.
     */
    private String realText;

    private String sentence_exp;
    private String translation;

    /**
     * Scoring result of a recording; stays null until set.
     */
    private RecordResult recordResult;
    private String pic;
    private String word_type;
    private String wnums;
    private String phonetic;
    private String text;
    private int resourceId;
    private String txt;
    private int readNumber;
    private String tone_num;
    private String stress_num;

    /**
     * These result lists may be null; only getErrChars substitutes an empty list.
     */
    private ArrayList<RecordResult.Symbols> symbols;
    private ArrayList<RecordResult.Fragment> errChars;
    private ArrayList<RecordResult.Fragment> clean_errChars;
    private String clean_score;

    private String isLeft;

    public String getId() {
        return id;
    }

    public String getHw_type() {
        return hw_type;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getRole() {
        return role;
    }

    public String getSentence() {
        return sentence;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAudio() {
        return audio;
    }

    /**
     * Returns 0 when parseIntOrDefault falls back, e.g. for a null start.
     */
    public int getStart() {
        return HwTextUtils.parseIntOrDefault(start, 0);
    }

    public int getRecord_duration() {
        int intOrDefault = HwTextUtils.parseIntOrDefault(record_duration, 0);
        // Raises anything under 2000 to 2000: "1500" gives 2000, "3500" stays 3500, and a null
        // value parses to 0 and so also gives 2000.
        return intOrDefault < 2000 ? 2000 : intOrDefault;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public int getKeep() {
        int keepDuration = HwTextUtils.parseIntOrDefault(keep, 0);
        // Same 2000 floor as getRecord_duration, applied to the parsed keep value.
        return keepDuration < 2000 ? 2000 : keepDuration;
    }

    public SpeechTempEntity getSpeechEntity() {
        return speechEntity;
    }

    public String getRealText() {
        // A null or empty realText is replaced by getText(), which never returns null; the copy is
        // stored, so a later setText does not change it.
        if (realText == null || "".equals(realText)) {
            realText = getText();
        }
        return realText;
    }

    public String getSentence_exp() {
        return sentence_exp;
    }

    public String getTranslation() {
        // Stores "" for null so callers can use the result without a null check.
        if (translation == null) {
            translation = "";
        }
        return translation;
    }

    public RecordResult getRecordResult() {
        return recordResult;
    }

    public String getPic() {
        return pic;
    }

    public String getWord_type() {
        return word_type;
    }

    public String getWnums() {
        return wnums;
    }

    public String getPhonetic() {
        if (phonetic == null) {
            phonetic = "";
        }
        return phonetic;
    }

    public String getText() {
        // Stores "" for null; getRealText relies on this to return a non-null value.
        if (text == null) {
            text = "";
        }
        return text;
    }

    public String getTxt() {
        return txt;
    }

    public int getReadNumber() {
        return readNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTone_num() {
        return tone_num;
    }

    public String getStress_num() {
        return stress_num;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public ArrayList<RecordResult.Symbols> getSymbols() {
        return symbols;
    }

    public ArrayList<RecordResult.Fragment> getErrChars() {
        // A null list is replaced by a new empty list kept on the entity, so items added to the
        // returned list persist.
        if (errChars == null || "".equals(errChars)) {
            errChars = new ArrayList<>();
        }
        return errChars;
    }

    public ArrayList<RecordResult.Fragment> getClean_errChars() {
        return clean_errChars;
    }

    public String getClean_score() {
        return clean_score;
    }

    public String getIsLeft() {
        return isLeft;
    }

    public void setHasRead(boolean isRead) {
        this.hasRead = isRead;
    }

    public void setHw_type(String hw_type) {
        this.hw_type = hw_type;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    /**
     * Null becomes "", so getAudio returns null only if the field was never set.
     */
    public void setAudio(String audio) {
        this.audio = audio == null ? "" : audio;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRecord_duration(String record_duration) {
        this.record_duration = record_duration;
    }

    public void setKeep(String keep) {
        this.keep = keep;
    }

    public void setSpeechEntity(SpeechTempEntity speechEntity) {
        this.speechEntity = speechEntity;
    }

    /**
     * Setting null or "" here makes getRealText fall back to the text again.
     */
    public void setRealText(String realText) {
        this.realText = realText;
    }

    public void setSentence_exp(String sentence_exp) {
        this.sentence_exp = sentence_exp;
    }

    /**
     * Null becomes "", matching what getTranslation returns for an unset field.
     */
    public void setTranslation(String translation) {
        this.translation = translation == null ? "" : translation;
    }

    public void setRecordResult(RecordResult recordResult) {
        this.recordResult = recordResult;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setWord_type(String word_type) {
        this.word_type = word_type;
    }

    public void setWnums(String wnums) {
        this.wnums = wnums;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setReadNumber(int readNumber) {
        this.readNumber = readNumber;
    }

    public void setTone_num(String tone_num) {
        this.tone_num = tone_num;
    }

    public void setStress_num(String stress_num) {
        this.stress_num = stress_num;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setSymbols(ArrayList<RecordResult.Symbols> symbols) {
        this.symbols = symbols;
    }

    public void setErrChars(ArrayList<RecordResult.Fragment> errChars) {
        this.errChars = errChars;
    }

    public void setClean_errChars(ArrayList<RecordResult.Fragment> clean_errChars) {
        this.clean_errChars = clean_errChars;
    }

    public void setClean_score(String clean_score) {
        this.clean_score = clean_score;
    }

    public void setIsLeft(String isLeft) {
        this.isLeft = isLeft;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
