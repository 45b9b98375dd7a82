/*
 * Holds one speech evaluation result as a serializable data object: overall scores, timing, error
 * details, reference text and per-word and per-symbol detail. Score fields start at -1, and the
 * constructor sets them to -1 again, so an unset score can be told apart from a real zero.
 * Symbols, Fragment and WordResult are inner, non-static classes, so code creates them through
 * allocSymbols and allocWordResult on an existing RecordResult. The source engine defaults to
 * kSingSound, and its display name comes from NumberToWords.engineName.
 */
package com.lanvifen.engine;

import androidx.annotation.NonNull;

import app.util.NumberToWords;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordResult implements Serializable {

    /**
     * -1 marks a score that was never set; a real score, including 0, replaces it through the
     * setters or by writing the field directly.
     */
    public int fluency = -1;
    public int integrity = -1;
    public int pronunciation = -1;
    public int score = -1;
    public int stress = -1;
    public int tone = -1;

    /**
     * A non-empty error is what ChivoxEngine's native callback checks to send the result to
     * onError instead of onResult.
     */
    public String id, audioUrl, error;
    public int begin, end, errorId;
    /**
     * symbols, words and errChars stay null until they are set, and refText is the only list the
     * constructor creates, so the getters for the other three can return null.
     */
    public ArrayList<Symbols> symbols;
    public ArrayList<WordResult> words;
    public ArrayList<Fragment> errChars;
    public ArrayList<String> refText;
    public RecordEngineFactory.RecordEngineType from;
    /**
     * Computed once in the constructor from the default engine type; setFrom changes only from and
     * does not update this name.
     */
    public String _from;

    public boolean offlineSpeech = false;

    public RecordResult() {
        fluency = -1;
        integrity = -1;
        pronunciation = -1;
        score = -1;
        stress = -1;
        tone = -1;

        from = RecordEngineFactory.RecordEngineType.kSingSound;
        _from = NumberToWords.engineName(from);
        refText = new ArrayList<>();
        offlineSpeech = false;
    }

    /**
     * Needed because Symbols is an inner class tied to this RecordResult, so callers need an
     * enclosing instance to create one.
     */
    public Symbols allocSymbols(String text, String originalStr, int score) {
        return new Symbols(text, originalStr, score);
    }

    public class Symbols implements Serializable {
        public String text;
        public String originalStr;
        public int score = -1;

        public Symbols(String text, String originalStr, int score) {
            // A null or empty display text falls back to originalStr; for example text "" with
            // originalStr "hello" gives text "hello", and if both are null, text stays null.
            this.text = (text == null || text.length() == 0 ? originalStr : text);
            this.originalStr = originalStr;
            this.score = score;
        }
    }

    public class Fragment implements Serializable {
        public int start, end;
    }

    /**
     * Returns a word whose fragment is already non-null, so callers can set fragment.start and
     * fragment.end directly; a WordResult created any other way has a null fragment.
     */
    public WordResult allocWordResult() {
        WordResult w = new WordResult();
        w.fragment = new Fragment();
        return w;
    }

    public class WordResult implements Serializable {
        public Fragment fragment;
        /**
         * The reference and actual stress and tone values default to -1 like the outer scores, but
         * score has no such default and starts at 0, and text starts empty rather than null.
         */
        public int stressRef = -1;
        public int toneRef = -1;
        public int stress = -1;
        public int tone = -1;
        public int score;
        public String text = "";

        public int getScore() {
            return score;
        }

        public String getText() {
            return text;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setText(@NonNull String text) {
            this.text = text;
        }
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public ArrayList<Fragment> getErrChars() {
        return errChars;
    }

    public String getError() {
        return error;
    }

    public int getErrorId() {
        return errorId;
    }

    public int getFluency() {
        return fluency;
    }

    public RecordEngineFactory.RecordEngineType getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getPronunciation() {
        return pronunciation;
    }

    public ArrayList<String> getRefText() {
        return refText;
    }

    public int getScore() {
        return score;
    }

    public ArrayList<Symbols> getSymbols() {
        return symbols;
    }

    public ArrayList<WordResult> getWords() {
        return words;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setErrChars(ArrayList<Fragment> errChars) {
        this.errChars = errChars;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public void setFrom(RecordEngineFactory.RecordEngineType from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public void setPronunciation(int pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setRefText(ArrayList<String> refText) {
        this.refText = refText;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setWords(ArrayList<WordResult> words) {
        this.words = words;
    }
}
