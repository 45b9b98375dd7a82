/*
 * Groups a speaking exercise's title entries and question entries in two lists. Each getter
 * creates and stores an empty list when none is set, so callers can iterate or add without null
 * checks.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HwSpeakListBean implements Serializable {

    private ArrayList<HwSpeakTitleBean> title;
    private ArrayList<HwSpeakQuestonBean> question;

    public ArrayList<HwSpeakQuestonBean> getQuestion() {
        if (question == null) {
            question = new ArrayList<>();
        }
        return question;
    }

    public ArrayList<HwSpeakTitleBean> getTitle() {
        if (title == null) {
            title = new ArrayList<>();
        }
        return title;
    }

    public void setQuestion(ArrayList<HwSpeakQuestonBean> question) {
        this.question = question;
    }

    public void setTitle(ArrayList<HwSpeakTitleBean> title) {
        this.title = title;
    }
}
