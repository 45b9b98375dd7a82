/*
 * Turns one JSON scoring reply into a RecordResult and maps engine error codes to user-facing
 * text. parse fills in the source, id, audio url and reference text, and records any error through
 * standardErr. It stops there when the reply has no result object. Otherwise it reads the scores
 * and builds word results whose fragments index into the reference text, and each word scoring
 * under 60 is also added to errChars.
 */
package com.lanvifen.engine.singsound;

import android.text.TextUtils;

import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;

import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析先声评测结果 {tokenId, recordId, audioUrl, refText, errId, error, result{duration(秒), overall, pronunciation,
 * integrity, fluency, words[{word, scores{overall}}]}}
 */
public class SingsoundJsonParser {

    /** 引擎错误码转成给用户看的文字，文字后带“（错误码-原始信息）”。 */
    public static String standardErr(int errId, String err) {
        // Code 0 returns the raw message unchanged, with no code suffix. Any unlisted code, such
        // as the 1000010 that parse uses for a null reply, gets the default text.
        String text;
        switch (errId) {
            case 0:
                return err;
            case 60000:
                text = "评测引擎参数错误";
                break;
            case 60001:
            case 60002:
                text = "评分准备中，请稍候再试";
                break;
            case 70012:
                text = "评测进行中，请稍后再试";
                break;
            case 70013:
                text = "存储空间不足";
                break;
            case 70017:
                text = "评测授权已过期，请稍后再试";
                break;
            default:
                text = "网络繁忙，请等待2～3分钟后重试";
                break;
        }
        return String.format("%s（%s-%s）", text, errId, err);
    }

    /**
     * type 2 单词（整词一个 WordResult），5 及以上为多答案（refText 按答案拆开，不给逐词结果），其余为句子/段落。
     */
    public static RecordResult parse(JSONObject root, int type, List<RecordEngineImp.StressToneSentence> sts) {
        RecordResult result = new RecordResult();
        result.from = RecordEngineFactory.RecordEngineType.kSingSound;
        result._from = NumberToWords.engineName(result.from);
        if (root == null) {
            result.error = standardErr(1000010, "empty result");
            result.errorId = 1000010;
            return result;
        }
        // Falls back to tokenId, then to an empty string when both are missing.
        result.id = root.optString("recordId", root.optString("tokenId"));
        String url = root.optString("audioUrl");
        if (url.length() > 0) {
            result.audioUrl = url.startsWith("http") ? url : "http://" + url;
        }
        String refText = root.optString("refText");
        // A non-empty first stress/tone sentence replaces the engine's refText, and the word
        // positions below are matched against it.
        if (sts != null && sts.size() > 0 && !TextUtils.isEmpty(sts.get(0).sentence)) {
            refText = sts.get(0).sentence;
        }
        if (type >= RecordEngineImp.CHIVOX_ORAL_ANSWER) {
            // Each '|'-separated answer becomes its own entry and empty pieces are dropped, so
            // "a||b|" gives two entries.
            for (String s : refText.split("\\|")) {
                if (!TextUtils.isEmpty(s)) result.refText.add(s);
            }
        } else if (!TextUtils.isEmpty(refText)) {
            result.refText.add(refText);
        }
        result.errorId = root.optInt("errId");
        // Parsing goes on after an error, so a reply can carry both an error and scores.
        if (result.errorId != 0) {
            result.error = standardErr(result.errorId, root.optString("error"));
        }
        JSONObject res = root.optJSONObject("result");
        if (res == null) {
            return result;
        }
        result.begin = 0;
        // Converts seconds to milliseconds: 2.345 becomes 2345. A missing duration reads as NaN,
        // which the int cast turns into 0.
        result.end = (int) (res.optDouble("duration") * 1000);
        result.score = res.optInt("overall", -1);
        result.pronunciation = res.optInt("pronunciation", -1);
        result.integrity = res.optInt("integrity", -1);
        result.fluency = res.optInt("fluency", -1);
        result.words = new ArrayList<>();
        result.errChars = new ArrayList<>();
        // One piece spans the whole reference text and takes the overall score, so a missing score
        // of -1 also lands in errChars.
        if (type == RecordEngineImp.CHIVOX_WORD) {
            RecordResult.WordResult wr = result.allocWordResult();
            wr.text = refText;
            wr.score = result.score;
            wr.fragment.start = 0;
            wr.fragment.end = refText.length();
            result.words.add(wr);
            if (wr.score < 60) result.errChars.add(wr.fragment);
            return result;
        }
        JSONArray words = res.optJSONArray("words");
        if (words != null && type < RecordEngineImp.CHIVOX_ORAL_ANSWER) {
            String lower = refText.toLowerCase();
            int begin = 0;
            for (int i = 0; i < words.length(); i++) {
                JSONObject wordJson = words.optJSONObject(i);
                if (wordJson == null) continue;
                RecordResult.WordResult wr = result.allocWordResult();
                wr.text = wordJson.optString("word");
                int start = lower.indexOf(wr.text.toLowerCase(), begin);
                wr.fragment.start = start < 0 ? 0 : start;
                wr.fragment.end = wr.fragment.start + wr.text.length();
                begin = Math.max(begin, wr.fragment.end);
                JSONObject scores = wordJson.optJSONObject("scores");
                // Uses scores.overall, else a plain score field, else 0, which counts as an error.
                wr.score = scores != null ? scores.optInt("overall") : wordJson.optInt("score");
                if (wr.score < 60) result.errChars.add(wr.fragment);
                result.words.add(wr);
            }
        }
        return result;
    }
}
