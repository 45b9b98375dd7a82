/*
 * Serializable item inside a HwFindListBean: an id, text options, text and sentence lists, the
 * expected answer and audio, plus per-item progress (whether it was done, a right count and a
 * recording index). The list getters and the id and right getters store an empty value in place of
 * null on first read. getAudio does not, so it can return null. Progress fields start at false and
 * 0 and change only through their setters.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HwFindListListBean implements Serializable {
    private String id;
    private ArrayList<HwFindListTextBean> avilable_text;
    private String audio;
    private ArrayList<HwFindListTextBean> text;
    private ArrayList<HwFindListTextBean> sentence;
    /**
     * Expected answer as text; getRight returns "" when unset.
     */
    private String right;

    private boolean hasDo;
    private int is_do_right_num;
    /**
     * Starts at 0 until setRecordIndex is called.
     */
    private int recordIndex;

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public ArrayList<HwFindListTextBean> getAvilable_text() {
        // The stored empty list lets callers add options that remain on the item.
        if (avilable_text == null || "".equals(avilable_text)) {
            avilable_text = new ArrayList<>();
        }
        return avilable_text;
    }

    public int getIs_do_right_num() {
        return is_do_right_num;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public String getAudio() {
        return audio;
    }

    public ArrayList<HwFindListTextBean> getText() {
        if (text == null || "".equals(text)) {
            text = new ArrayList<>();
        }
        return text;
    }

    public ArrayList<HwFindListTextBean> getSentence() {
        if (sentence == null || "".equals(sentence)) {
            sentence = new ArrayList<>();
        }
        return sentence;
    }

    public String getRight() {
        if (right == null) {
            right = "";
        }
        return right;
    }

    public boolean isHasDo() {
        return hasDo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvilable_text(ArrayList<HwFindListTextBean> avilable_text) {
        this.avilable_text = avilable_text;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setText(ArrayList<HwFindListTextBean> text) {
        this.text = text;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setHasDo(boolean hasDo) {
        this.hasDo = hasDo;
    }

    public void setSentence(ArrayList<HwFindListTextBean> sentence) {
        this.sentence = sentence;
    }

    public void setIs_do_right_num(int is_do_right_num) {
        this.is_do_right_num = is_do_right_num;
    }

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }
}
