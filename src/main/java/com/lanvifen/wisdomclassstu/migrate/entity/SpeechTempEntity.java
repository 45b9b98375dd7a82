/*
 * Mutable, serializable holder of speech scoring values in public fields; the constructor sets the
 * string fields to "" or "0", leaving words null and tone and stress at 0.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import com.lanvifen.engine.RecordResult;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeechTempEntity implements Serializable {
    public String id;
    public String score;
    public String accuracy;
    public String integrity;
    public String fluency;
    public String audioUrl;
    public ArrayList<RecordResult.WordResult> words;
    public String record_id;// 录音ID
    public int tone;// 音调
    public int stress;// 重音

    public SpeechTempEntity() {
        id = "";
        score = "0";
        accuracy = "0";
        integrity = "0";
        fluency = "0";
        audioUrl = "";
        record_id = "";
    }


}
