/*
 * Builds the reference-text payload that AltemexEngine turns into JSON before an evaluation
 * starts. The single-text constructor fills DisplayText and a list of stress and tone markers from
 * the first sentence. The list constructor instead fills Grammar with one line per candidate
 * sentence.
 */
package com.lanvifen.soundengine.altemex;

import com.lanvifen.soundengine.RecordEngineImp;

import java.util.ArrayList;
import java.util.List;

/**
 * 云知声的评测模型协议
 */
public class AltemexData {
    public int Version;
    public String DisplayText;
    public String Grammar;
    public String GrammarWeight;
    public String Language;
    public List<Object> Markers;

    public AltemexData(String text, List<RecordEngineImp.StressToneSentence> array) {
        Version = 1;
        Grammar = "";
        GrammarWeight = "";
        Language = "en";
        // Markers must exist before handleString runs, since handleString appends to this list.
        Markers = new ArrayList<>();
        handleString(text, array);
    }

    public AltemexData(ArrayList<String> array, List<RecordEngineImp.StressToneSentence> array2) {
        Version = 1;
        GrammarWeight = "";
        Language = null;
        DisplayText = "";
        Markers = null;
        handleArray(array, array2);
    }

    /**
     * Only the first sentence is used, and the text argument is ignored whenever the array is
     * non-empty. Entries with z of 0 or less add no marker.
     */
    private void handleString(String string, List<RecordEngineImp.StressToneSentence> array) {
        if (array != null && array.size() > 0) {
            RecordEngineImp.StressToneSentence toneSentence = array.get(0);
            DisplayText = toneSentence.sentence;
            for (RecordEngineImp.XYZ xyz : toneSentence.stressArray) {
                if (xyz.z > 0) {
                    Markers.add(new AltemexStressMarker(xyz.x, xyz.y));
                }
            }
            for (RecordEngineImp.XYZ xyz : toneSentence.toneArray) {
                if (xyz.z > 0) {
                    Markers.add(new AltemexToneMarker(xyz.x, xyz.y, xyz.z));
                }
            }
        } else {
            DisplayText = string;
        }
    }

    private void handleArray(List<String> array, List<RecordEngineImp.StressToneSentence> array2) {
        final StringBuilder sb = new StringBuilder();
        // Grammar starts with this header line and then has one candidate per line, e.g. items " a
        // " and "b" give "#enumerate \na\nb\n".
        sb.append("#enumerate \n");
        // Sentence texts take precedence over the list and are not trimmed; only the fallback list
        // items are trimmed.
        if (array2 != null && array2.size() > 0) {
            for (RecordEngineImp.StressToneSentence toneSentence : array2) {
                sb.append(toneSentence.sentence);
                sb.append("\n");
            }
        } else {
            for (String str : array) {
                sb.append(str.trim());
                sb.append("\n");

            }
        }
        Grammar = sb.toString();
    }
}
