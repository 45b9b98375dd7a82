/*
 * Holds an oral question for playback and answering: its audio, article text, item list and
 * device-side progress.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

/** One oral question (article text + audio) with its question items; item_last_index and done are local. */
public class WisdomQuestionBean {
    private String id;
    private String audio;
    private String content;
    private java.util.ArrayList<WisdomQuestionItemBean> item;
    /**
     * item_last_index and done are primitives, so they read as 0 and false when the JSON lacks
     * them; a fresh question reads as index 0 and not done until the setters change them.
     */
    private int item_last_index;
    private boolean done;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public java.util.ArrayList<WisdomQuestionItemBean> getItem() { return item; }
    public void setItem(java.util.ArrayList<WisdomQuestionItemBean> item) { this.item = item; }
    public int getItem_last_index() { return item_last_index; }
    public void setItem_last_index(int item_last_index) { this.item_last_index = item_last_index; }
    public boolean isDone() { return done; }
    public void setDone(boolean done) { this.done = done; }
}
