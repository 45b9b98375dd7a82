/*
 * Holds one scoring result from a recording engine: the overall and per-dimension scores, per-word
 * results, phonetic-symbol results, problem fragments, the uploaded audio location and any error.
 * WordResult, Fragment and Symbols are non-static inner classes, so each instance carries a hidden
 * reference to its RecordResult and can only be created through one, which is why allocWordResult
 * and allocSymbols exist. Serializing any of them therefore also serializes the enclosing
 * RecordResult. Fields are public and also reachable through getters and setters, except symbols,
 * which has a getter but no setter.
 */
package com.lanvifen.soundengine;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 录制结果封装
 */
public class RecordResult implements Serializable {
    public RecordEngineFactory.RecordEngineType from;//from哪个（录评）引擎

    public String id;// 与录评引擎协商

    public int begin;//开头静音段 毫秒

    public int end;//结尾静音段 毫秒

    /**
     * These scores start at -1 until an engine writes them, while begin and end start at 0.
     */
    public int fluency = -1; // 流畅度

    public int integrity = -1; // 完整度

    public int pronunciation = -1;  // 发音标准度

    public int score = -1; // 总分

    public int stress = -1;

    public int tone = -1;

    /**
     * refText starts as an empty list, but words, symbols and errChars stay null until set, so
     * readers must check those three for null.
     */
    public ArrayList<String> refText = new ArrayList<>();

    public ArrayList<WordResult> words;//每个词对应的情况

    /*--------------------------------------------音标结果 ↓ start-----------------------------------------------------------*/

    public ArrayList<Symbols> symbols;// 当前录音结果里音标是否跟参考文本里的字母一致 服务器自己去切分

    /**
     * Returns a WordResult with an empty Fragment already attached, so callers can write
     * word.fragment.start and end without a null check; the word is not added to words.
     */
    public WordResult allocWordResult() {
        WordResult word = new WordResult();
        Fragment fragment = new Fragment();
        word.fragment = fragment;
        return word;
    }

    /**
     * Built here because Symbols is an inner class; the result is not added to symbols.
     */
    public Symbols allocSymbols(String text, String originalStr, int score) {
        Symbols symbols = new Symbols(text, originalStr, score);
        return symbols;
    }
    /*--------------------------------------------音标结果 ↑ end-----------------------------------------------------------*/

    public ArrayList<Fragment> errChars; // 有问题的片段

    public String audioUrl; // 上传后的声音地址

    public String error; // 错误信息
    public int errorId; // 错误id

    public class WordResult implements Serializable {
        public int score;
        public Fragment fragment;

        public int stressRef = -1; //重音参考
        public int toneRef = -1;//语调参考

        public int stress = -1;
        public int tone = -1;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String text = "";

        public String getText() {
            return text;
        }

        public void setText(@NonNull String text) {
            this.text = text;
        }
    }


    public class Fragment implements Serializable {
        public int start;
        public int end;
    }

    public class Symbols implements Serializable {
        public String text; // 音标
        public String originalStr; // 服务器返回的音标内容
        public int score = -1; // 分数

        /**
         * When text is null or empty, the server string originalStr becomes the displayed text;
         * e.g. (null, raw, 80) stores raw in both fields with score 80.
         */
        public Symbols(String text, String originalStr, int score) {
            if (text == null || text.length() == 0)
                text = originalStr;
            this.text = text;
            this.originalStr = originalStr;
            this.score = score;
        }
    }

    public RecordEngineFactory.RecordEngineType getFrom() {
        return this.from;
    }

    public void setFrom(RecordEngineFactory.RecordEngineType type) {
        this.from = type;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBegin() {
        return this.begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return this.end;
    }

    public void setEnd(int end) {
        this.end = end;
    }


    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(int pronunciation) {
        this.pronunciation = pronunciation;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean offline = false;

    public ArrayList<String> getRefText() {
        return refText;
    }

    public void setRefText(ArrayList<String> refText) {
        this.refText = refText;
    }

    public ArrayList<WordResult> getWords() {
        return words;
    }

    public void setWords(ArrayList<WordResult> words) {
        this.words = words;
    }

    public ArrayList<Fragment> getErrChars() {
        return errChars;
    }

    public void setErrChars(ArrayList<Fragment> errChars) {
        this.errChars = errChars;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public ArrayList<Symbols> getSymbols() {
        return symbols;
    }
}
