/*
 * Converts the evaluator's JSON result into a RecordResult. parse reads the "lines" array. A
 * single line is expanded word by word: each word's character range is found in the sample text,
 * stress and tone references come from the first sentence, and for type 2 a phoneme list is built
 * with a stress mark inserted. Several lines become one word entry per line, with averaged scores.
 */
package com.lanvifen.soundengine.altemex;

import android.text.TextUtils;

import com.lanvifen.soundengine.RecordEngineFactory;
import com.lanvifen.soundengine.RecordEngineImp;
import com.lanvifen.soundengine.RecordResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Altemex result JSON into RecordResult. JSON errors are swallowed, leaving whatever was
 * filled before them.
 */
public class AltemexJsonParser {
    public static RecordResult parse(final String json, final String url, String phonetic, final int type,
                                     List<RecordEngineImp.StressToneSentence> mSentenceArray) {
        final RecordResult ret = new RecordResult();
        // The URL serves as both audio link and id, so these fields are set even when the JSON
        // yields nothing else.
        ret.audioUrl = url;
        ret.id = url;
        ret.from = RecordEngineFactory.RecordEngineType.kAltemex;
        try {
            final JSONObject root = new JSONObject(json);
            // A missing "lines" key throws, and after the catch only these three fields are set.
            final JSONArray lines = root.getJSONArray("lines");
            if (lines == null || lines.length() <= 0) {
                return ret;
            }
            if (lines.length() == 1) {
                final JSONObject line = lines.getJSONObject(0);
                handleSingleLines(line, ret, phonetic, type, mSentenceArray);
            } else if (lines.length() > 1) {
                handleMultiLines(lines, ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static void handleSingleLines(JSONObject line, RecordResult ret, String phonetic, int type,
                                          List<RecordEngineImp.StressToneSentence> mSentenceArray) throws JSONException {
        if (line == null || ret == null) {
            return;
        }
        RecordEngineImp.StressToneSentence toneSentence = null;
        if (mSentenceArray != null && mSentenceArray.size() > 0) {
            toneSentence = mSentenceArray.get(0);
        }

        // Times arrive in seconds and are stored in milliseconds, e.g. 1.25 becomes 1250.
        ret.begin = (int) (line.optDouble("begin") * 1000);
        ret.end = (int) (line.optDouble("end") * 1000);//audio begin,end
        ret.fluency = line.optInt("fluency");
        ret.integrity = line.optInt("integrity");
        ret.pronunciation = line.optInt("pronunciation");
        ret.score = line.optInt("score");
        final String sample = line.optString("sample");
        if (line.has("senTone")) {
            // Any positive senTone counts as 100 and anything else as 0; without the key, tone
            // keeps its default.
            ret.tone = line.optInt("senTone") > 0 ? 100 : 0;
        }
        // An empty sample, or one containing "s:" or "t:", is replaced by the first sentence's
        // text; refText stays empty when there is no sentence.
        if (TextUtils.isEmpty(sample) || sample.contains("s:") || sample.contains("t:")) {
            if (toneSentence != null) {
                ret.refText.add(toneSentence.sentence);
            }
        } else {
            ret.refText.add(sample);
        }
        // getJSONArray throws when "words" is missing, which ends parsing with the line totals
        // already set.
        final JSONArray words = line.getJSONArray("words");
        if (words == null || words.length() <= 0) {
            return;
        }
        final int wordCount = words.length();
        int matchStress = 0;
        int stressTotal = 0;
        int offset = 0;
        int searchFrom = 0;
        ret.words = new ArrayList<>();
        ret.errChars = new ArrayList<>();
        if (type == 2) {
            ret.symbols = new ArrayList<>();
        }

        for (int i = 0; i < wordCount; i++) {
            final JSONObject word = words.getJSONObject(i);
            final int wordType = word.optInt("type");
            // Only word types 1 and 2 produce entries; other types are skipped and do not move
            // searchFrom.
            if (wordType == 2 || wordType == 1) {
                final String textOfWord = word.optString("text");
                // The search starts after the previous match's end. A word not found in the sample
                // is placed at 0.
                offset = sample.indexOf(textOfWord, searchFrom);
                if (offset < 0) {
                    offset = 0;
                }
                final int wordEnd = offset + textOfWord.length();
                searchFrom = wordEnd;
                boolean hasStressRef = false;
                //文本框显示的好误标记
                final RecordResult.WordResult wordResult = ret.allocWordResult();
                wordResult.fragment.start = offset;
                wordResult.fragment.end = wordEnd;

                // A reference applies only when its x equals the word's start offset, and the
                // first match wins. stressTotal counts every word that has a stress reference,
                // whatever its type.
                if (toneSentence != null) {
                    //推荐表示的云知声错误标记
                    for (RecordEngineImp.XYZ stress : toneSentence.stressArray) {
                        if (offset == stress.x) {
                            wordResult.stressRef = stress.z;
                            hasStressRef = true;
                            stressTotal++;
                            break;
                        }
                    }
                    for (RecordEngineImp.XYZ tone : toneSentence.toneArray) {
                        if (offset == tone.x) {
                            wordResult.toneRef = tone.z;
                            break;
                        }
                    }
                }

                wordResult.text = textOfWord;
                // Word scores are scaled by ten, e.g. 7.3 becomes 73; below 60, the word's range
                // is also added to errChars.
                wordResult.score = (int) (word.optDouble("score") * 10);
                // A word counts as matched only when it has a reference and its StressOfSent
                // equals that reference.
                if (type == 0 && word.has("StressOfSent")) {
                    //单个单词IsRight
                    wordResult.stress = word.optInt("StressOfSent");
                    if (hasStressRef && wordResult.stress == wordResult.stressRef) {
                        matchStress++;
                    }
                }
                ret.words.add(wordResult);
                if (wordResult.score < 60) {
                    ret.errChars.add(wordResult.fragment);
                }
                if (type == 2) {
                    int stressOfWord;
                    try {
                        // A missing StressOfWord counts as stressed, and any non-zero value
                        // becomes 1.
                        stressOfWord = word.getInt("StressOfWord");
                        stressOfWord = stressOfWord == 0 ? 0 : 1;//其他类型视为重读
                    } catch (JSONException e) {
                        stressOfWord = 1;
                    }
                    final JSONArray subwords = word.optJSONArray("subwords");
                    final int phonemeCount = subwords != null ? subwords.length() : 0;

                    // The same phonetic string is searched for every type 2 word, so each word
                    // whose phonemes fit may get a stress mark.
                    int stressBegin = phonetic.indexOf("\'");
                    if (stressBegin == -1) {
                        stressBegin = phonetic.indexOf("ˈ");//重音符号也可能是另一种字符
                    }
                    final int phoneticLen = phonetic.length();
                    char beforeStress = '\0';
                    char afterStress = '\0';
                    if (stressBegin != -1) {
                        if (stressBegin < phoneticLen - 1) {
                            afterStress = phonetic.charAt(stressBegin + 1);
                        }
                        // A mark at index 0 leaves beforeStress '\0', which equals the
                        // starting lastPhoneme, so the mark can precede the first phoneme.
                        if (stressBegin > 0) {
                            beforeStress = phonetic.charAt(stressBegin - 1);
                        }
                    }

                    if (subwords != null && phonemeCount > 0) {
                        char lastPhoneme = '\0';
                        for (int j = 0; j < phonemeCount; j++) {//音素
                            final JSONObject phoneme = subwords.getJSONObject(j);
                            final String subtext = phoneme.optString("subtext");
                            if (subtext == null || subtext.length() <= 0) {
                                continue;
                            }
                            final RecordResult.Symbols phonemeResult = ret.allocSymbols(subtext, subtext,
                                    (int) (phoneme.optDouble("score") * 10));
                            // E.g. phonetic "əˈbaʊt" gives beforeStress 'ə' and afterStress 'b',
                            // so the mark goes before phoneme "b" when "ə" precedes it. Both are
                            // cleared afterwards.
                            if (beforeStress == lastPhoneme && subtext.charAt(0) == afterStress) {
                                ret.symbols.add(ret.allocSymbols("ˈ", "ˈ", stressOfWord != 0 ? 100 : 0));
                                beforeStress = '\0';
                                afterStress = '\0';
                            }
                            ret.symbols.add(phonemeResult);
                            lastPhoneme = subtext.charAt(subtext.length() - 1);
                        }
                    } else {//没有音素结果时按音标逐个字符生成，分数为0

                        // Without phoneme results, each phonetic character becomes its own
                        // zero-score symbol, including a stress mark character.
                        for (int j = 0; j < phoneticLen; j++) {
                            String subtext = phonetic.substring(j, j + 1);
                            final RecordResult.Symbols phonemeResult = ret.allocSymbols(subtext, subtext,
                                    0);
                            ret.symbols.add(phonemeResult);
                        }
                    }
                }
            }
        }
        // E.g. 2 matches out of 3 referenced words give 66, because integer division truncates.
        if (type == 0 && stressTotal != 0) {
            ret.stress = matchStress * 100 / stressTotal;
        }
    }

    private static void handleMultiLines(JSONArray lines, RecordResult ret) {
        if (lines == null || ret == null || lines.length() <= 0) {
            return;
        }
        // Each line becomes one word entry, and its fragment indexes into the space-joined refText
        // built below.
        ret.words = new ArrayList<>();
        ret.errChars = new ArrayList<>();
        final int count = lines.length();
        // Begin starts at the largest int, so the earliest line begin is reported; with no line
        // read, 10000 is reported.
        int begin = Integer.MAX_VALUE;
        int end = 0;
        float fluency = 0, integrity = 0, pronunciation = 0, score = 0;
        int offset = 0;
        String refText = "";
        for (int i = 0; i < count; i++) {
            final JSONObject line;
            try {
                line = lines.getJSONObject(i);
                if (line == null) {
                    continue;
                }
                begin = min(begin, (int) (line.optDouble("begin") * 1000));
                end = max(end, (int) (line.optDouble("end") * 1000));//audio begin,end
                fluency += (float) line.optDouble("fluency");
                integrity += (float) line.optDouble("integrity");
                pronunciation += (float) line.optDouble("pronunciation");
                final float lineScore = (float) line.optDouble("score");
                score += lineScore;
                final String sample = line.optString("sample");
                if (TextUtils.isEmpty(sample)) {
                    continue;
                }
                refText = refText + sample + " ";

                final RecordResult.WordResult wordResult = ret.allocWordResult();
                wordResult.fragment.start = offset;
                // E.g. samples "ab" and "cde" give ranges [0,2) and [3,6); the extra 1 below skips
                // the joining space, matching refText "ab cde".
                offset += sample.length();
                wordResult.fragment.end = offset;
                //文本框显示的好误标记
                wordResult.text = sample;
                // Line scores are used as they are, without the tenfold scaling applied to word
                // scores.
                wordResult.score = (int) lineScore;
                ret.words.add(wordResult);
                if (wordResult.score < 60) {
                    ret.errChars.add(wordResult.fragment);
                }
                offset += 1;
            } catch (JSONException e) {
            }
        }
        ret.begin = (begin == Integer.MAX_VALUE) ? 10000 : begin;
        ret.end = end;
        // The averages divide by count, the full array length, so every line in the array adds to
        // the divisor.
        ret.fluency = (int) (fluency / count);
        ret.integrity = (int) (integrity / count);
        ret.pronunciation = (int) (pronunciation / count);
        ret.score = (int) (score / count);
        int totalLen = refText.length();
        // Only a refText longer than one character loses its trailing space; with no samples read,
        // an empty string is added.
        if (totalLen > 1) {
            refText = refText.substring(0, totalLen - 1);//删除末尾的空格
        }
        ret.refText.add(refText);
    }

    private static int min(int a, int b) {
        return a > b ? b : a;
    }

    private static int max(int a, int b) {
        return a > b ? a : b;
    }
}
