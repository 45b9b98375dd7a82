/*
 * Holds an item with its own audio and stem, a list of TargetSentenceListBean entries, and cache_
 * fields for time, stem index, status and a self-read flag. Getters for id, audio, stem and list
 * replace null with "" or a new empty list and store it, so none of them returns null. The cache_
 * ints stay 0 and the flag false until set.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TargetSentenceBean implements Serializable {

    private String id;
    private String audio;
    private String stem;
    private List<TargetSentenceListBean> list;

    private int cache_time;
    private int cache_cur_stem_index;
    private int cache_cur_status;
    private boolean cache_isSelfRead;

    public String getAudio() {
        if (audio == null) {
            audio = "";
        }
        return audio;
    }

    public int getCache_cur_status() {
        return cache_cur_status;
    }

    public int getCache_cur_stem_index() {
        return cache_cur_stem_index;
    }

    public int getCache_time() {
        return cache_time;
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    /**
     * Returns the stored list, not a copy, so callers can add entries in place; setList(null)
     * makes the next call create a fresh empty list.
     */
    public List<TargetSentenceListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public String getStem() {
        if (stem == null) {
            stem = "";
        }
        return stem;
    }



    public boolean isCache_isSelfRead() {
        return cache_isSelfRead;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setCache_cur_status(int cache_cur_status) {
        this.cache_cur_status = cache_cur_status;
    }

    public void setCache_cur_stem_index(int cache_cur_stem_index) {
        this.cache_cur_stem_index = cache_cur_stem_index;
    }

    public void setCache_isSelfRead(boolean cache_isSelfRead) {
        this.cache_isSelfRead = cache_isSelfRead;
    }

    public void setCache_time(int cache_time) {
        this.cache_time = cache_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setList(List<TargetSentenceListBean> list) {
        this.list = list;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

}
