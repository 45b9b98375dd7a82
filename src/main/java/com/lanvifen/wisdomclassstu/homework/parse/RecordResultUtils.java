package com.lanvifen.wisdomclassstu.homework.parse;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.migrate.entity.SpeechTempEntity;

public class RecordResultUtils {

    /**
     * Builds a result with the given id, an empty audio URL and all four scores fixed at 90.
     */
    public static RecordResult createDefaultResult(String id) {
        try {
            RecordResult result = new RecordResult();
            result.id = id;
            result.audioUrl = "";
            result.pronunciation = 90;
            result.integrity = 90;
            result.fluency = 90;
            result.score = 90;
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the scores as strings, with pronunciation going into accuracy. The entity takes the
     * given id, while record_id takes the result's id. A null result throws.
     */
    public static SpeechTempEntity toTempEntity(RecordResult result, String id, SpeechTempEntity entity) {
        SpeechTempEntity speechTempEntity = new SpeechTempEntity();
        speechTempEntity.id = id;
        speechTempEntity.score = String.valueOf(result.score);
        speechTempEntity.fluency = String.valueOf(result.fluency);
        speechTempEntity.integrity = String.valueOf(result.integrity);
        speechTempEntity.accuracy = String.valueOf(result.pronunciation);
        speechTempEntity.audioUrl = result.audioUrl;
        speechTempEntity.record_id = result.id;
        speechTempEntity.words = result.words;
        speechTempEntity.stress = result.stress;
        speechTempEntity.tone = result.tone;
        return speechTempEntity;
    }

    public static RecordResult getCachedResult(String id) { return createDefaultResult(id); }
    public static SpeechTempEntity toSpeechEntity(RecordResult result, String id, SpeechTempEntity entity) {
        return toTempEntity(result, id, entity);
    }
}
