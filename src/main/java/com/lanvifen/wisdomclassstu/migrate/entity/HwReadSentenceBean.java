/*
 * Holds one sentence of a read-along (点读) item together with the learner's recording and scoring
 * state. Values go in and out through plain getters and setters, and the only logic between fields
 * is the real_txt fallback. Most String getters replace a null field with "" and keep it, so after
 * the first read the field itself is no longer null. Time values are stored as strings and turned
 * into int only when read.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;
import com.lanvifen.wisdomclassstu.homework.parse.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点读
 */
public class HwReadSentenceBean implements Serializable {

  private String id;
  private String type;
  private String text;
  /**
   * Gson fills this field from the JSON key "real_txt" and also accepts "realText"; when the bean
   * is written back out, the key "real_txt" is used.
   */
  @com.google.gson.annotations.SerializedName(value = "real_txt", alternate = {"realText"}) private String real_txt;
  private String translation;
  private List<HwParegraphSbcDetailsBean> details;
  private String article_id;
  /**
   * duration, start and record_duration keep the raw strings given to their setters and are
   * converted only by their int getters, so a value that does not parse is not rejected when it is
   * stored.
   */
  private String duration;
  private String isLeft;
  private String score;
  /**
   * A primitive, so it reads 0 until set.
   */
  private int isSubmit;

  private ArrayList<RecordResult.Fragment> errChars;

  private String isdel;
  private String start;
  private String orders;
  private String role;
  /**
   * Java serialization of this bean also writes recordResult, the errChars fragments and
   * speechEntity, so the objects placed here must themselves be serializable.
   */
  private RecordResult recordResult;
  private String sid;
  private String record_duration;
  private String isFisrst;
  private String audio;
  private String audioUrl;
  private String recordPathA;
  private String lastPath;
  private SpeechTempEntity speechEntity;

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

  public String getAudioUrl() {
    return audioUrl;
  }

  public List<HwParegraphSbcDetailsBean> getDetails() {
    return details;
  }

  /**
   * The string is parsed on each call through HwTextUtils.parseIntOrDefault with 0 as the
   * fallback, and the parsed value is not stored; getStart and getRecord_duration work the same
   * way.
   */
  public int getDuration() {
    return HwTextUtils.parseIntOrDefault(duration, 0);
  }

  /**
   * Creates and stores an empty list when none is set, so the returned list is the bean's own and
   * items added to it stay in the bean.
   */
  public ArrayList<RecordResult.Fragment> getErrChars() {
    if (errChars == null || "".equals(errChars)) {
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

  public String getIsLeft() {
    return isLeft;
  }

  public int getIsSubmit() {
    return isSubmit;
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

  /**
   * When real_txt is null or empty it is replaced by getText(), the formatted text, and that copy
   * is kept. Example: with real_txt null and text "abc", real_txt ends up holding
   * StringUtils.formatText("abc"). A later setText does not change it because real_txt is then
   * non-empty, but setReal_txt(null) or setReal_txt("") makes the next call derive it again.
   */
  public String getReal_txt() {
    if (real_txt == null || "".equals(real_txt)) {
      real_txt = getText();
    }
    return real_txt;
  }

  public String getRecordPathA() {
    if (recordPathA == null) {
      recordPathA = "";
    }
    return recordPathA;
  }

  /**
   * May return null; unlike most of the string getters, no default is filled in here, nor for
   * audioUrl, details, isLeft, score, lastPath or speechEntity.
   */
  public RecordResult getRecordResult() {
    return recordResult;
  }

  public int getRecord_duration() {
    return HwTextUtils.parseIntOrDefault(record_duration, 0);
  }

  public String getRole() {
    if (role == null) {
      role = "";
    }
    return role;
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
   * A null text is stored as "", but the StringUtils.formatText result is returned without being
   * kept, so each call formats the raw field again and the result can differ from the value passed
   * to setText.
   */
  public String getText() {
    if (text == null) {
      text = "";
    }

    return StringUtils.formatText(text);
  }

  public String getTranslation() {
    if (translation == null) {
      translation = "";
    }

    return translation;
  }

  public String getType() {
    if (type == null) {
      type = "";
    }
    return type;
  }

  public void setArticle_id(String article_id) {
    this.article_id = article_id;
  }

  public void setAudio(String audio) {
    this.audio = audio;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  public void setDetails(List<HwParegraphSbcDetailsBean> details) {
    this.details = details;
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

  public void setIsLeft(String isLeft) {
    this.isLeft = isLeft;
  }

  public void setIsSubmit(int isSubmit) {
    this.isSubmit = isSubmit;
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

  public void setReal_txt(String real_txt) {
    this.real_txt = real_txt;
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

  public void setRole(String role) {
    this.role = role;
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

  public void setType(String type) {
    this.type = type;
  }
}
