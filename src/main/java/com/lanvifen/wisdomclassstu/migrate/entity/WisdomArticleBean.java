/*
 * One element of WisdomQuestionSentenceBean.article, linking an article's audio to its sentence
 * list and its question items; a list whose key is absent from the JSON stays null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One article of a question: its audio, sentences and question items. */
public class WisdomArticleBean {
    private String audio;
    private java.util.ArrayList<WisdomOriginSentenceBean> sentence;
    private java.util.ArrayList<WisdomArticleItemBean> qus_item;

    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public java.util.ArrayList<WisdomOriginSentenceBean> getSentence() { return sentence; }
    public void setSentence(java.util.ArrayList<WisdomOriginSentenceBean> sentence) { this.sentence = sentence; }
    public java.util.ArrayList<WisdomArticleItemBean> getQus_item() { return qus_item; }
    public void setQus_item(java.util.ArrayList<WisdomArticleItemBean> qus_item) { this.qus_item = qus_item; }
}
