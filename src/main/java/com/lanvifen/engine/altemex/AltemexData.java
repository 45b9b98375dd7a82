package com.lanvifen.engine.altemex;

import com.lanvifen.engine.RecordEngineImp;

import java.util.ArrayList;
import java.util.List;

/**
 * 云知声评测文本数据 AltemexData
 */
public class AltemexData {
    /**
     * Public field names are serialized as the JSON keys, so renaming a field changes the request
     * body.
     */
    public int Version = 1;
    public String Grammar = "";
    public String GrammarWeight = "";
    public String Language = "en";
    public List<Object> Markers = new ArrayList<>();
    public String DisplayText;

    public AltemexData(String txt, List<RecordEngineImp.StressToneSentence> stArray) {
        handleString(txt, stArray);
    }

    /**
     * The grammar form sends no display text, language or markers, only the enumerate grammar
     * built from the list.
     */
    public AltemexData(ArrayList<String> txt, List<RecordEngineImp.StressToneSentence> stArray) {
        Language = null;
        DisplayText = "";
        Markers = null;
        handleArray(txt, stArray);
    }

    // 处理重音、声调
    private void handleString(String text, List<RecordEngineImp.StressToneSentence> stArray) {
        // Only the first sentence is used. Only entries with z > 0 become markers, with all stress
        // markers added before any tone markers.
        if (stArray != null && stArray.size() > 0) {
            RecordEngineImp.StressToneSentence mst = stArray.get(0);
            DisplayText = mst.sentence;
            Object mk;
            for (RecordEngineImp.XYZ stMk : mst.stressArray) {
                if (stMk.z > 0) {
                    mk = new AltemexStressMarker(stMk.x, stMk.y);
                    Markers.add(mk);
                }
            }

            for (RecordEngineImp.XYZ ttMk : mst.toneArray) {
                if (ttMk.z > 0) {
                    mk = new AltemexToneMarker(ttMk.x, ttMk.y, ttMk.z);
                    Markers.add(mk);
                }
            }
        } else {
            DisplayText = text;
        }
    }

    // 构建枚举语法
    private void handleArray(List<String> text, List<RecordEngineImp.StressToneSentence> stArray) {
        StringBuilder gramSb = new StringBuilder();
        gramSb.append("#enumerate").append(" \n");
        // Stress-tone sentences take precedence over the text list and are not trimmed; list
        // entries must not be null.
        if (stArray != null && stArray.size() > 0) {
            for (RecordEngineImp.StressToneSentence mst : stArray) {
                gramSb.append(mst.sentence).append("\n");
            }
        } else {
            for (String str : text) {
                gramSb.append(str.trim()).append("\n");
            }
        }
        Grammar = gramSb.toString();
    }
}
