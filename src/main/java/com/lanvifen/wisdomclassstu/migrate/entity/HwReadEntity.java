/*
 * Serializable reading text: a title, audio, an id, a roles string and the list of
 * HwReadSentenceBean sentences, plus cache bookkeeping fields and stress and tone counts kept as
 * strings. The string getters and getSentence store "" or a new empty list in place of null, so
 * they never return null. The cache getters and setters work on plain ints.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HwReadEntity implements Serializable {
    private String title;
    private String audio;
    private String id;
    private String roles;
    private ArrayList<HwReadSentenceBean> sentence;


    //缓存用的
    private int cache_index;
    /**
     * cache_num and cache_cur_status start at 1, cache_index and cache_time at 0.
     */
    private int cache_num = 1;
    private int cache_cur_status = 1;

    private int cache_time;
    /**
     * Both start as "0" and have no setter in this class; their getters return the field
     * unchanged.
     */
    private String stress_num = "0";
    private String tone_num = "0";

    public String getAudio() {
        if (audio == null) {
            audio = "";
        }
        return audio;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public String getRoles() {
        if (roles == null) {
            roles = "";
        }
        return roles;
    }

    public ArrayList<HwReadSentenceBean> getSentence() {
        // The stored list lets sentences added through the return value stay on the entity.
        if (sentence == null || "".equals(sentence)) {
            sentence = new ArrayList<>();
        }
        return sentence;
    }

    public int getCache_cur_status() {
        return cache_cur_status;
    }

    public int getCache_index() {
        return cache_index;
    }

    public int getCache_num() {
        return cache_num;
    }

    public int getCache_time() {
        return cache_time;
    }

    public String getStress_num() {
        return stress_num;
    }

    public String getTone_num() {
        return tone_num;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public void setSentence(ArrayList<HwReadSentenceBean> sentence) {
        this.sentence = sentence;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCache_index(int cache_index) {
        this.cache_index = cache_index;
    }

    public void setCache_cur_status(int cache_cur_status) {
        this.cache_cur_status = cache_cur_status;
    }

    public void setCache_num(int cache_num) {
        this.cache_num = cache_num;
    }

    public void setCache_time(int cache_time) {
        this.cache_time = cache_time;
    }

}
