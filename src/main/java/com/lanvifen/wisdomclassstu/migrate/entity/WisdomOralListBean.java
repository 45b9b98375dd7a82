/*
 * Serializable holder of two lists, title of HwSpeakTitleBean and question of WisdomQuestionBean;
 * getters return the stored references, which stay null until the setters assign them.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class WisdomOralListBean implements Serializable {

    private ArrayList<HwSpeakTitleBean> title;
    private ArrayList<WisdomQuestionBean> question;

    public ArrayList<WisdomQuestionBean> getQuestion() {
        return question;
    }

    public ArrayList<HwSpeakTitleBean> getTitle() {
        return title;
    }

    public void setQuestion(ArrayList<WisdomQuestionBean> question) {
        this.question = question;
    }

    public void setTitle(ArrayList<HwSpeakTitleBean> title) {
        this.title = title;
    }
}
