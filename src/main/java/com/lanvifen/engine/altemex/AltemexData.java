/*
 * Builds the request payload that the engine turns into JSON as the text to evaluate. The
 * single-string constructor keeps the language as "en" and fills DisplayText and marker objects
 * from the first stress/tone sentence, or uses the raw text when no sentences are given. The list
 * constructor nulls Language and Markers, empties DisplayText, and writes an enumerate grammar
 * with one line per candidate instead.
 */
package com.lanvifen.engine.altemex;

import com.lanvifen.engine.RecordEngineImp;

import java.util.ArrayList;
import java.util.List;

/**
 * 云知声评测文本数据 AltemexData
 */
public class AltemexData {
    public int Version = 1;
    public String Grammar = "";
    public String GrammarWeight = "";
    public String Language = "en";
    /**
     * Holds both AltemexStressMarker and AltemexToneMarker objects, hence the Object element type;
     * the list constructor replaces it with null.
     */
    public List<Object> Markers = new ArrayList<>();
    public String DisplayText;

    public AltemexData(String txt, List<RecordEngineImp.StressToneSentence> stArray) {
        handleString(txt, stArray);
    }

    public AltemexData(ArrayList<String> txt, List<RecordEngineImp.StressToneSentence> stArray) {
        Language = null;
        DisplayText = "";
        Markers = null;
        handleArray(txt, stArray);
    }

    // 处理重音、声调
    private void handleString(String text, List<RecordEngineImp.StressToneSentence> stArray) {
        // Only the first sentence of the list is read here; any later entries are ignored.
        if (stArray != null && stArray.size() > 0) {
            RecordEngineImp.StressToneSentence stressTone = stArray.get(0);
            DisplayText = stressTone.sentence;
            Object marker;
            for (RecordEngineImp.XYZ stressMark : stressTone.stressArray) {
                // Entries whose z is zero or less produce no marker; the same filter is applied to
                // the tone list below.
                if (stressMark.z > 0) {
                    marker = new AltemexStressMarker(stressMark.x, stressMark.y);
                    Markers.add(marker);
                }
            }

            for (RecordEngineImp.XYZ toneMark : stressTone.toneArray) {
                if (toneMark.z > 0) {
                    marker = new AltemexToneMarker(toneMark.x, toneMark.y, toneMark.z);
                    Markers.add(marker);
                }
            }
        } else {
            DisplayText = text;
        }
    }

    // 构建枚举语法
    private void handleArray(List<String> text, List<RecordEngineImp.StressToneSentence> stArray) {
        StringBuilder gramSb = new StringBuilder();
        // The header comes first, then one candidate per line, e.g. ["cat ", " dog"] gives
        // "#enumerate \ncat\ndog\n". Sentences from stArray take precedence over text and are not
        // trimmed.
        gramSb.append("#enumerate").append(" \n");
        if (stArray != null && stArray.size() > 0) {
            for (RecordEngineImp.StressToneSentence stressTone : stArray) {
                gramSb.append(stressTone.sentence).append("\n");
            }
        } else {
            for (String str : text) {
                gramSb.append(str.trim()).append("\n");
            }
        }
        Grammar = gramSb.toString();
    }
}
