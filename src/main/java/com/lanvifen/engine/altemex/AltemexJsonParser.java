/*
 * Turns the SDK's JSON evaluation result into a RecordResult. parse creates the result with its
 * URL and source fields and reads the "lines" array. A single line goes to handleSingleLines,
 * which fills scores, word fragments located in the sample text, stress and tone comparisons and,
 * for the word type, phonetic symbols. Two or more lines go to handleMultiLines, which averages
 * the line scores and makes one word per line. On a JSON error parsing stops, and the partly
 * filled result is still returned.
 */
package com.lanvifen.engine.altemex;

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
 * 解析 unisound的json
 */
public class AltemexJsonParser {
    // 处理多行(单词)
    private static void handleMultiLines(JSONArray sentences, RecordResult body) {
        // parse calls this only with two or more lines, so len is never zero in the averages
        // below.
        if (sentences == null || body == null || sentences.length() <= 0) {
            return;
        }

        body.words = new ArrayList<>();
        body.errChars = new ArrayList<>();
        // begin starts at Integer.MAX_VALUE so the first min() takes the line's value; if no line
        // is read, 10000 is reported.
        int begin = Integer.MAX_VALUE, end = 0;
        float fluency = 0, integrity = 0, pronunciation = 0, score = 0;
        String sentence = "";
        int seekPos = 0;
        int len = sentences.length();

        // A line that fails to parse is skipped, but the averages still divide by len; for
        // example, scores 80 and 90 with one bad line out of three give 56.
        for (int i = 0; i < len; i++) {
            try {
                JSONObject line = sentences.getJSONObject(i);
                if (line != null) {
                    // Times are scaled by 1000 and truncated; for example, 1.25 becomes 1250.
                    int lineBegin = (int) (line.optDouble("begin") * 1000);
                    begin = min(begin, lineBegin);

                    int lineEnd = (int) (line.optDouble("end") * 1000);
                    end = max(end, lineEnd);

                    fluency += (float) line.optDouble("fluency");
                    integrity += (float) line.optDouble("integrity");
                    pronunciation += (float) line.optDouble("pronunciation");
                    float s = (float) line.optDouble("score");
                    score += s;

                    String word = line.optString("sample");
                    if (!TextUtils.isEmpty(word)) {
                        // Each sample is appended with a trailing space, and its fragment covers
                        // the word within that joined text; for example, "cat" and "dog" give
                        // fragments 0–3 and 4–7.
                        sentence += word + " ";
                        RecordResult.WordResult wrd = body.allocWordResult();
                        wrd.fragment.start = seekPos;
                        seekPos += word.length();
                        wrd.fragment.end = seekPos;
                        wrd.text = word;
                        wrd.score = (int) s;
                        body.words.add(wrd);
                        // Line scores are used as they come, and any word under 60 also has its
                        // fragment added to errChars.
                        if (wrd.score < 60) {
                            body.errChars.add(wrd.fragment);
                        }
                        seekPos += 1;
                    }
                }
            } catch (JSONException e) {
                // 跳过无法解析的行
            }
        }
        body.begin = (begin == Integer.MAX_VALUE) ? 10000 : begin;
        body.end = end;
        body.fluency = (int) (fluency / len);
        body.integrity = (int) (integrity / len);
        body.pronunciation = (int) (pronunciation / len);
        body.score = (int) (score / len);

        // Drops the final trailing space; an empty sentence stays empty and is still added to
        // refText.
        if (sentence.length() > 1) {
            sentence = sentence.substring(0, sentence.length() - 1);
        }
        body.refText.add(sentence);
    }

    // 处理单行句子
    private static void handleSingleLines(JSONObject line, RecordResult body, String phonetic, int type, List<RecordEngineImp.StressToneSentence> stArray) throws JSONException {
        // Only the first stress/tone sentence is consulted, the same one AltemexData used to build
        // its markers.
        if (line == null || body == null) {
            return;
        }
        RecordEngineImp.StressToneSentence stressTone = null;
        if (stArray != null && stArray.size() > 0) stressTone = stArray.get(0);
        body.begin = (int) (line.optDouble("begin") * 1000);
        body.end = (int) (line.optDouble("end") * 1000);
        body.fluency = line.optInt("fluency");
        body.integrity = line.optInt("integrity");
        body.pronunciation = line.optInt("pronunciation");
        body.score = line.optInt("score");
        String sample = line.optString("sample");
        // senTone is reduced to 0 or 100, so any positive value counts as full; for example, 3
        // becomes 100.
        int senTone = 0;
        if (line.has("senTone")) {
            // 取中文声调评分
            senTone = line.optInt("senTone");
            if (senTone > 0) {
                senTone = 100;
            } else {
                senTone = 0;
            }
            body.tone = senTone;
        }

        // 样例文本为空或含s:、t:标记时使用参考句子
        if (!TextUtils.isEmpty(sample) && (!sample.contains("s:") && !sample.contains("t:"))) {
            body.refText.add(sample);
        } else if (stressTone != null) {
            body.refText.add(stressTone.sentence);
            sample = stressTone.sentence;
        }
        // getJSONArray throws if "words" is missing; parse catches that, and the scores set above
        // stay in the result.
        JSONArray array = line.getJSONArray("words");
        if (array == null || array.length() <= 0) {
            return;
        }
        int arrLen = array.length();
        body.words = new ArrayList<>();
        body.errChars = new ArrayList<>();
        // stressCount counts words whose reported stress matches their reference; stressRefCount
        // counts words that have a matching stress marker at all.
        int stressCount = 0, stressRefCount = 0;
        // The symbols list is created only for the word type, the only type the loop below fills
        // it for.
        if (type == RecordEngineImp.CHIVOX_WORD) {
            body.symbols = new ArrayList<>();
        }

        int wordStart = 0, wordEnd = 0;
        for (int i = 0; i < arrLen; i++) {
            JSONObject wordJson = array.getJSONObject(i);
            int ttype = wordJson.optInt("type");
            // Only entries of type 1 or 2 become words; other entries are skipped and do not move
            // wordEnd.
            if (ttype == 2 || ttype == 1) {// 跳过pause词
                String text = wordJson.optString("text");
                // The search starts at the previous word's end. If the text is not found, the
                // offset falls back to 0.
                wordStart = sample.indexOf(text, wordEnd);
                if (wordStart < 0) {
                    wordStart = 0;
                }
                if (wordStart < wordEnd) {
                    wordEnd++;
                    if (wordEnd < sample.length() && !String.valueOf(sample.charAt(wordEnd)).equals(text)) {
                        wordEnd++;
                    }
                    wordStart = wordEnd;
                }
                wordEnd = text.length() + wordStart;
                RecordResult.WordResult wrd = body.allocWordResult();
                RecordResult.Fragment fragment = wrd.fragment;
                fragment.start = wordStart;
                fragment.end = wordEnd;
                if (null != stressTone) {
                    // The first marker whose x equals the word's start supplies the reference from
                    // its z; only words with such a match count toward stressRefCount.
                    for (RecordEngineImp.XYZ marker : stressTone.stressArray) {
                        if (wordStart == marker.x) {
                            wrd.stressRef = marker.z;
                            stressRefCount++;
                            break;
                        }
                    }
                    for (RecordEngineImp.XYZ marker : stressTone.toneArray) {
                        if (wordStart == marker.x) {
                            wrd.toneRef = marker.z;
                            break;
                        }
                    }
                }
                wrd.text = text;
                // Word scores are scaled by 10 and truncated; for example, 8.5 becomes 85.
                wrd.score = (int) (wordJson.optDouble("score") * 10);

                if (type == RecordEngineImp.CHIVOX_SENTENCE) {
                    if (wordJson.has("StressOfSent")) {
                        wrd.stress = wordJson.optInt("StressOfSent");
                        // A word counts as correctly stressed only when it has a reference
                        // (stressRef not -1) and the reported stress equals it.
                        if (wrd.stressRef != -1 && wrd.stress == wrd.stressRef) stressCount++;
                    }

                    if (line.has("senTone")) {
                        // Every word gets the raw sentence-level senTone, not the 0 or 100 value
                        // stored in body.tone.
                        wrd.tone = line.optInt("senTone");
                    }
                }
                body.words.add(wrd);// 记录错误单词 低于60分
                if (wrd.score < 60) {
                    body.errChars.add(wrd.fragment);
                }
                if (type == RecordEngineImp.CHIVOX_WORD) { // 音标
                    int wordStress = 1;
                    try {
                        // A StressOfWord of 0 stays 0, while any other value or a missing key
                        // becomes 1; this later sets the inserted stress mark's score to 0 or 100.
                        wordStress = wordJson.getInt("StressOfWord");
                        if (wordStress == 0) {
                            wordStress = 0;
                        } else {
                            wordStress = 1;
                        }
                    } catch (JSONException e) {
                        wordStress = 1;
                    }

                    JSONArray subwords = wordJson.optJSONArray("subwords");
                    int len = subwords != null ? subwords.length() : 0;
                    char preC = 0;
                    // Finds the stress mark in the phonetic string, trying the apostrophe first
                    // and then the stress character. The characters on either side of it, preC and
                    // postC, decide where the mark goes among the subwords.
                    int preCIdx = phonetic.indexOf("'");
                    if (preCIdx == -1) {
                        preCIdx = phonetic.indexOf("ˈ"); // 重音符号
                    }
                    char postC = 0;
                    int phoLen = phonetic.length();
                    if (preCIdx != -1) {
                        if (preCIdx < phoLen - 1) {
                            postC = phonetic.charAt(preCIdx + 1);
                        }
                        // preC stays 0 when the mark is at index 0. Since lastC is 0 only
                        // before the first subword, the mark can then go only there.
                        if (preCIdx > 0) {
                            preC = phonetic.charAt(preCIdx - 1);
                        }
                    }
                    if (null != subwords && len > 0) {
                        // 上一个子音标的末字符
                        char lastC = 0;
                        for (int v = 0; v < len; v++) {
                            JSONObject subword = subwords.getJSONObject(v);
                            String stChar = subword.optString("subtext");
                            if (null != stChar && stChar.length() > 0) {
                                RecordResult.Symbols symb = body.allocSymbols(stChar, stChar, (int) (subword.optDouble("score") * 10));
                                // The mark is inserted before a subword that starts with postC
                                // when the previous subword ended with preC; both are then zeroed.
                                // For example, with phonetic "əˈbaʊt" (preC 'ə', postC 'b'), it
                                // goes after "ə" and before "b".
                                if (lastC == preC && stChar.charAt(0) == postC) {
                                    RecordResult.Symbols display = body.allocSymbols("ˈ", "ˈ", 0 != wordStress ? 100 : 0);
                                    postC = 0; preC = 0;
                                    body.symbols.add(display);
                                }
                                body.symbols.add(symb);
                                lastC = stChar.charAt(stChar.length() - 1);
                            }
                        }
                    } else {// 子音标为空 取整词音标
                        // Without subwords, every phonetic character, including any stress mark,
                        // becomes a symbol with a score of 0.
                        for (int c = 0; c < phoLen; c++) {
                            char phoneticChar = phonetic.charAt(c);
                            String symbolText = String.valueOf(phoneticChar);
                            RecordResult.Symbols symb = body.allocSymbols(symbolText, symbolText, 0);
                            body.symbols.add(symb);
                        }
                    }
                }
            }

        }
        // Sentence stress is the percentage of matched references, using integer division; for
        // example, 2 of 3 gives 66. With no references, body.stress is not set here.
        if (type == RecordEngineImp.CHIVOX_SENTENCE) {
            if (stressRefCount != 0) {
                body.stress = (stressCount * 100) / stressRefCount;
            }
        }
    }

    /**
     * 解析云知声评测结果
     */
    public static RecordResult parse(String json, String url, String phonetic, int type, List<RecordEngineImp.StressToneSentence> stArray) {
        JSONObject root = null;
        RecordResult body = new RecordResult();
        body.audioUrl = url;
        body.id = url;
        body.from = RecordEngineFactory.RecordEngineType.kAltemex;
        body._from = NumberToWords.engineName(body.from);
        try {
            root = new JSONObject(json);
            JSONArray lines = root.getJSONArray("lines");

            // getJSONArray throws instead of returning null when the key is missing, so that case
            // ends in the catch; an empty array returns the result with only its source fields.
            if (lines == null || lines.length() <= 0) {
                return body;
            }

            if (lines.length() == 1) {
                handleSingleLines(lines.getJSONObject(0), body, phonetic, type, stArray);
            } else if (lines.length() > 1) {// 句子表 单词
                handleMultiLines(lines, body);
            }
        } catch (JSONException e) {
            // The error is only printed, so callers always get a RecordResult, which may be partly
            // filled.
            e.printStackTrace();
        }

        return body;
    }

    /**
     * These int helpers return the same values as Math.max and Math.min.
     */
    private static int max(int innerMax, int innerVal) {
        return (innerMax <= innerVal) ? innerVal : innerMax;
    }

    private static int min(int innerMin, int innerVal) {
        return (innerMin > innerVal) ? innerVal : innerMin;
    }
}
