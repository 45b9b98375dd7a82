/*
 * Serializable question block: an id, stem text, audio and a list of HwFindListListBean items,
 * plus cache bookkeeping fields. Getters for the strings and for the list replace null with "" or
 * a new empty list and store it, so callers never get null from them. The cache fields have plain
 * getters and setters.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HwFindListBean implements Serializable {
    private String id;
    private String stem;
    private String audio;
    /**
     * Defaults to 1 rather than 0 until setCache_num overwrites it.
     */
    private int cache_num = 1;
    private int cache_time;
    private ArrayList<HwFindListListBean> list;

    //缓存用的
    private int cache_index;
    /**
     * Starts at 1, like cache_num; cache_index and cache_time start at 0.
     */
    private int cache_cur_status = 1;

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

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public String getStem() {
        if (stem == null) {
            stem = "";
        }
        return stem;
    }

    public String getAudio() {
        if (audio == null) {
            audio = "";
        }
        return audio;
    }

    public ArrayList<HwFindListListBean> getList() {
        // The new list is stored, so items added through the returned list stay on the bean.
        if (list == null || "".equals(list)) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setList(ArrayList<HwFindListListBean> list) {
        this.list = list;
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
