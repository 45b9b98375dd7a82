package com.lanvifen.wisdomclassstu.migrate.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Question part of a fetched homework: {audio, sentence}. sentence is the question JSON as text;
 * for paragraph works (106) the server sends it as an array, which is kept as its JSON text.
 */
public class WisdomOriginBean {
    private String audio;
    private JsonElement sentence;

    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }

    public String getSentence() {
        if (sentence == null || sentence.isJsonNull()) return null;
        return sentence.isJsonPrimitive() ? sentence.getAsString() : sentence.toString();
    }

    public void setSentence(String sentence) { this.sentence = sentence == null ? null : new JsonPrimitive(sentence); }
}
