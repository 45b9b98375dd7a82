/*
 * Holds one speaking question: its stem, ask, answer and audio strings, a list of
 * HwSpeakQuestionItem choices, whether it was done and answered right, and the learner's
 * recording, score and submit state. Most String getters and both list getters replace a null
 * field with "" or an empty list and keep it. Time values are stored as strings and read as ints.
 * getReal_txt() yields the answer text when no real text has been set.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HwSpeakQuestonBean implements Serializable {

    private String id;
    private String pid;
    private String stem;
    private String stem_audio;
    private String question_audio;
    private String ask;
    private String answer;
    private String answer_original;
    private String match_answer;
    private ArrayList<HwSpeakQuestionItem> item;
    /**
     * right and isdo are primitives and read false until set.
     */
    private boolean right;
    private boolean isdo;
    /**
     * start, duration and record_duration keep whatever string is set; only the int getters parse
     * them.
     */
    private String start;
    private String ids;
    private String recordPath;//录音真实名称
    private String recordPathA;//录音audio

    /**
     * recordResult, speechEntity, score and audioUrl have no default and can be read back as null.
     */
    private RecordResult recordResult;
    private String duration;
    private String record_duration;
    private String score;

    private ArrayList<RecordResult.Fragment> errChars;


    private SpeechTempEntity speechEntity;
    private int isSubmit;

    private String real_txt;
    private String audioUrl;

    public String getAnswer() {
        if (answer == null) {
            answer = "";
        }
        return answer;
    }

    public String getAnswer_original() {
        if (answer_original == null) {
            answer_original = "";
        }
        return answer_original;
    }

    public String getAsk() {
        if (ask == null) {
            ask = "";
        }
        return ask;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * Parsed through HwTextUtils.parseIntOrDefault with 0 as the fallback on every call, while the
     * field stays the raw string; getRecord_duration and getStart work the same way.
     */
    public int getDuration() {
        return HwTextUtils.parseIntOrDefault(duration, 0);
    }

    /**
     * The created list is stored, so additions through the returned reference stay in this
     * question; setErrChars(null) makes the next call start a new empty list.
     */
    public ArrayList<RecordResult.Fragment> getErrChars() {
        if (errChars == null) {
            errChars = new ArrayList<>();
        }
        return errChars;
    }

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

    public int getIsSubmit() {
        return isSubmit;
    }

    /**
     * A null item list becomes a stored empty list, as in getErrChars, so the choices can be
     * iterated without a null check.
     */
    public ArrayList<HwSpeakQuestionItem> getItem() {
        if (item == null || "".equals(item)) {
            item = new ArrayList<>();
        }
        return item;
    }

    public String getMatch_answer() {
        if (match_answer == null) {
            match_answer = "";
        }
        return match_answer;
    }

    public String getPid() {
        if (pid == null) {
            pid = "";
        }
        return pid;
    }

    public String getQuestion_audio() {
        if (question_audio == null) {
            question_audio = "";
        }
        return question_audio;
    }

    /**
     * When real_txt is null or empty, the answer (already "" if it was null) is copied in and
     * kept. Example: with answer "yes" and real_txt null, the result is "yes"; a later
     * setAnswer("no") leaves real_txt at "yes" because it is no longer empty, while
     * setReal_txt("") makes the next call copy the answer again. Unlike the read-along sentence
     * bean, the fallback text is not formatted first.
     */
    public String getReal_txt() {
        if (real_txt == null || "".equals(real_txt)) {
            real_txt = getAnswer();
        }
        return real_txt;
    }

    /**
     * Both recording paths read as "" rather than null when unset, so callers can test them with
     * isEmpty().
     */
    public String getRecordPath() {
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

    public RecordResult getRecordResult() {
        return recordResult;
    }

    public int getRecord_duration() {
        return HwTextUtils.parseIntOrDefault(record_duration, 0);
    }

    public String getScore() {
        return score;
    }

    public SpeechTempEntity getSpeechEntity() {
        return speechEntity;
    }

    public int getStart() {
        return HwTextUtils.parseIntOrDefault(start, 0);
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


    public boolean isIsdo() {
        return isdo;
    }

    public boolean isRight() {
        return right;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswer_original(String answer_original) {
        this.answer_original = answer_original;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setErrChars(ArrayList<RecordResult.Fragment> errChars) {
        this.errChars = errChars;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }

    public void setIsdo(boolean isdo) {
        this.isdo = isdo;
    }

    public void setItem(ArrayList<HwSpeakQuestionItem> item) {
        this.item = item;
    }

    public void setMatch_answer(String match_answer) {
        this.match_answer = match_answer;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setQuestion_audio(String question_audio) {
        this.question_audio = question_audio;
    }

    public void setReal_txt(String real_txt) {
        this.real_txt = real_txt;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setRecordPathA(String recordPathA) {
        this.recordPathA = recordPathA;
    }

    public void setRecordResult(RecordResult recordResult) {
        this.recordResult = recordResult;
    }

    public void setRecord_duration(String record_duration) {
        this.record_duration = record_duration;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSpeechEntity(SpeechTempEntity speechEntity) {
        this.speechEntity = speechEntity;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public void setStem_audio(String stem_audio) {
        this.stem_audio = stem_audio;
    }
}
