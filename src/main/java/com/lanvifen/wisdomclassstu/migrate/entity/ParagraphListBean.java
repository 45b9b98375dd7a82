package com.lanvifen.wisdomclassstu.migrate.entity;

import java.util.ArrayList;

/** Paragraph work (106): the sentences and para_rel, the lists of sentence ids that make one paragraph. */
public class ParagraphListBean {
    private ArrayList<String[]> para_rel;
    private ArrayList<ParagraphSentenceBean> sentence;

    public ArrayList<String[]> getPara_rel() { return para_rel; }
    public void setPara_rel(ArrayList<String[]> para_rel) { this.para_rel = para_rel; }
    public ArrayList<ParagraphSentenceBean> getSentence() { return sentence; }
    public void setSentence(ArrayList<ParagraphSentenceBean> sentence) { this.sentence = sentence; }
}
