/*
 * Turns a Chivox evaluation JSON reply into a RecordResult: record id, audio URL, reference texts,
 * error text and code, overall and sub-scores, per-word fragments placed in the reference text
 * with low scorers collected in errChars, and phonetic symbols for word items. Parsing never
 * throws. A JSONException yields a result carrying a parse-failure text and code 1000010, and
 * every field set before the failure keeps its value.
 */
package com.lanvifen.engine.chivox;

import android.text.TextUtils;

import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;

import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析驰声评测结果 {recordId, audioUrl, refText, errId, error, result{duration(秒), overall, pronunciation, integrity,
 * fluency(数字或{overall}), words[{word, scores{overall}}]}}。失败时 error/errorId 有值。
 */
public class ChivoxJsonParser {

    /**
     * The first entry of sts, when it has a non-empty sentence, replaces the reply's refText. type
     * selects between one reference and several answers, and decides whether words and symbols are
     * built.
     */
    public static RecordResult parse(String json, String phonetic, int type, List<RecordEngineImp.StressToneSentence> sts) {
        RecordResult result = new RecordResult();
        result.from = RecordEngineFactory.RecordEngineType.kChivox;
        result._from = NumberToWords.engineName(result.from);
        try {
            JSONObject root = new JSONObject(json);
            result.id = root.optString("recordId");
            String url = root.optString("audioUrl");
            if (url.length() > 0) {
                result.audioUrl = url;
            }
            // The caller's sentence (annotations removed) is the text word offsets refer to.
            String refText = root.optString("refText");
            if (sts != null && sts.size() > 0 && !TextUtils.isEmpty(sts.get(0).sentence)) {
                refText = sts.get(0).sentence;
            }
            // Types from CHIVOX_ORAL_ANSWER up carry several answers joined by "|". For example,
            // "a|b||c" gives the three entries a, b and c, with empties dropped. Word matching is
            // skipped for these types.
            if (type >= RecordEngineImp.CHIVOX_ORAL_ANSWER) {
                for (String s : refText.split("\\|")) {
                    if (!TextUtils.isEmpty(s)) result.refText.add(s);
                }
            } else if (!TextUtils.isEmpty(refText)) {
                result.refText.add(refText);
            }
            result.errorId = root.optInt("errId");
            String error = root.optString("error");
            JSONObject res = root.optJSONObject("result");
            // Without a result object, only the error is set: the reply's error text, or a default
            // failure text, followed by the code in full-width brackets.
            if (res == null) {
                result.error = TextUtils.isEmpty(error) ? "评测失败（" + result.errorId + "）" : error + "（" + result.errorId + "）";
                return result;
            }
            // When a result is present, a non-zero errId still sets error, but the scores are
            // parsed as well.
            if (result.errorId != 0) {
                result.error = error + "（" + result.errorId + "）";
            }
            result.begin = 0;
            // Duration comes in seconds, so 2.35 gives end 2350. A missing duration gives NaN,
            // which the int cast turns into 0.
            result.end = (int) (res.optDouble("duration") * 1000);
            JSONObject fluency = res.optJSONObject("fluency");
            // fluency may be an object with overall or a plain number. -1 marks any score the
            // reply lacks.
            result.fluency = fluency != null ? fluency.optInt("overall", -1) : res.optInt("fluency", -1);
            result.integrity = res.optInt("integrity", -1);
            result.pronunciation = res.optInt("pronunciation", -1);
            result.score = res.optInt("overall", -1);

            JSONArray words = res.optJSONArray("words");
            result.words = new ArrayList<>();
            result.errChars = new ArrayList<>();
            if (words != null && type < RecordEngineImp.CHIVOX_ORAL_ANSWER) {
                String lower = refText.toLowerCase();
                int begin = 0;
                for (int i = 0; i < words.length(); i++) {
                    JSONObject wordJson = words.getJSONObject(i);
                    RecordResult.WordResult wr = result.allocWordResult();
                    wr.text = wordJson.optString("word");
                    // Each word is searched case-insensitively from the end of the previous match,
                    // so repeated words land on successive places. With "Go to go", the words go,
                    // to, go get 0-2, 3-5 and 6-8. A word not found is placed at 0, and the search
                    // point does not move back.
                    int start = lower.indexOf(wr.text.toLowerCase(), begin);
                    wr.fragment.start = start < 0 ? 0 : start;
                    wr.fragment.end = wr.fragment.start + wr.text.length();
                    begin = Math.max(begin, wr.fragment.end);
                    JSONObject scores = wordJson.optJSONObject("scores");
                    wr.score = scores != null ? scores.optInt("overall") : wordJson.optInt("score");
                    // Words scoring below 60 have their fragment listed in errChars.
                    if (wr.score < 60) {
                        result.errChars.add(wr.fragment);
                    }
                    result.words.add(wr);
                }
            }
            // A word item shows its phonetic text, one unscored symbol per character.
            if (type == RecordEngineImp.CHIVOX_WORD || type == RecordEngineImp.CHIVOX_WORD_CHILD) {
                result.symbols = new ArrayList<>();
                if (phonetic != null) {
                    for (int i = 0; i < phonetic.length(); i++) {
                        String t = phonetic.substring(i, i + 1);
                        result.symbols.add(result.allocSymbols(t, t, -1));
                    }
                }
            }
        } catch (JSONException e) {
            result.error = "评测结果解析失败";
            result.errorId = 1000010;
        }
        return result;
    }
}
