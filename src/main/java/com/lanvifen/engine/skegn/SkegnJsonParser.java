/*
 * Turns a JSON scoring response into a RecordResult, choosing the parser by question type. Each of
 * the four private parsers reads the top-level fields (recordId, audioUrl, refText) and then, if a
 * "result" object is present, the overall scores plus per-word, per-sentence or per-phoneme
 * detail. Sentence and paragraph parsing give each scored item character offsets inside the
 * lower-cased reference text. Items scoring under 60 also go into errChars as the same Fragment
 * objects. After the parser returns, parse tags the engine and rewrites the error text through
 * standardErr.
 */
package com.lanvifen.engine.skegn;

import android.text.TextUtils;

import com.lanvifen.soundengine.PhoneticSymbol;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;

import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkegnJsonParser {
	
	/**
	 * questionType 0 is a sentence, 1 a paragraph and 2 a single word (phonetic then carries the
	 * word's phonetic text). Any other value is parsed as multiple answers.
	 */
	public static RecordResult parse(String jsonStr, String phonetic, int questionType,
			List<RecordEngineImp.StressToneSentence> sts) {
		RecordResult result = null;
		switch (questionType) {
			case RecordEngineImp.CHIVOX_SENTENCE:
				result = parseSentence(jsonStr, sts);
				break;
			case RecordEngineImp.CHIVOX_PARAGRAPH:
				result = parseParagraph(jsonStr, sts);
				break;
			case RecordEngineImp.CHIVOX_WORD:
				result = parseWord(jsonStr, phonetic);
				break;
			default:
				result = parseMultiAnswers(jsonStr);
				break;
		}
		// Each parser returns the object it allocated even when the JSON throws a JSONException,
		// so a partly filled result is still tagged here.
		if(result!=null) {
			result.from = RecordEngineFactory.RecordEngineType.kSkegn;
			result._from = NumberToWords.engineName(result.from);
			result.error = standardErr(result.errorId, result.error);
		}
		return result;
	}
	
	/**
	 * 解析句子
	 * @param jsonStr
	 * @param sts
     * @return
     */
	private static RecordResult parseSentence(String jsonStr, List<RecordEngineImp.StressToneSentence> sts) {
		RecordResult result = new RecordResult();
		try {
			RecordEngineImp.StressToneSentence st = null;
			// Only the first stress/tone sentence is used; the rest of the list is ignored.
			if( sts != null && sts.size() > 0 ) {
				st = sts.get(0);
			}
			JSONObject root = new JSONObject(jsonStr);
			result.id = root.optString("recordId");
			String url = root.optString("audioUrl");
			// optString yields "" for a missing key, so no URL is built then.
			if(url.length() > 0) {
				result.audioUrl = "http://" + url + ".mp3";
			}
			String refText = root.optString("refText");
			// A non-empty sentence from sts wins over the response's refText, both for
			// result.refText and for locating the words below.
			if(st != null && !TextUtils.isEmpty(st.sentence)) {
				refText = st.sentence;
				result.refText.add(st.sentence);
			}else if(!TextUtils.isEmpty(refText)) {
				result.refText.add(refText);
			}
			result.error = root.optString("error");
			result.errorId = root.optInt("errId");
			
			JSONObject resultObj = root.optJSONObject("result");
			if(resultObj==null) {
				return result;
			}
			// error_msg and error_code inside "result" override the top-level error and errId.
			if(resultObj.has("error_msg")) {
				result.error = resultObj.optString("error_msg");
			}
			if(resultObj.has("error_code")) {
				result.errorId = resultObj.optInt("error_code");
			}
			result.begin = 0;
			// Seconds to milliseconds, e.g. 2.35 becomes 2350; optDouble gives NaN when the key is
			// absent, and the cast turns that into 0.
			result.end = (int) (resultObj.optDouble("duration") * 1000);
			// fluency comes either as a plain number or as an object with an "overall" field.
			// getInt throws for the object form, and the catch then reads "overall" with a default
			// of -1. If it is neither, fluency keeps its allocated value.
			try {
				result.fluency = resultObj.getInt("fluency");
			}catch(JSONException e) {
				JSONObject fluencyObj = resultObj.optJSONObject("fluency");
				if(fluencyObj != null) result.fluency = fluencyObj.optInt("overall", -1);
			}
			result.integrity = resultObj.optInt("integrity", -1);
			result.pronunciation = resultObj.optInt("pronunciation", -1);
			result.score = resultObj.optInt("overall", -1);
			// Only the first tone entry decides. z 1 expects a "rise" rear tone, and z 0 expects
			// any other value. Any other z scores 0, e.g. "rise" with z 1 gives 100.
			if(st != null && st.toneArray.size() > 0) {
				int expectedTone = st.toneArray.get(0).z;
				String rearTone = resultObj.optString("rear_tone");
				boolean correct = false;
				if( (rearTone.equalsIgnoreCase("rise") && expectedTone == 1) || (!rearTone.equalsIgnoreCase("rise") && expectedTone == 0 ) ) {
					correct = true;
				}
				result.tone = correct ? 100 : 0;
			}
			
			JSONArray wordArray = resultObj.optJSONArray("words");
			result.words = new ArrayList<RecordResult.WordResult>();
			result.errChars = new ArrayList<RecordResult.Fragment>();
			if(wordArray != null) {
				int len = wordArray.length();
				int begin = 0;
				// Both sides are lower-cased so the word search ignores case.
				refText = refText.toLowerCase();
				for(int i=0; i<len; i++) {
					JSONObject wordObj = wordArray.getJSONObject(i);
					RecordResult.WordResult wer = result.allocWordResult();
					wer.text = wordObj.optString("word");
					// Searching from the end of the previous word maps repeated words to
					// successive occurrences. In "i see i go", the two "i" land at 0 and 6. A word
					// that is not found is placed at 0 and leaves begin where it was.
					wer.fragment.start = refText.indexOf(wer.text.toLowerCase(), begin);
					if(wer.fragment.start< 0) {
						wer.fragment.start = 0;
					}
					wer.fragment.end = wer.fragment.start + wer.text.length();
					// The max keeps a word that was not found (placed at 0) from pulling the
					// search start back.
					begin = Math.max(begin, wer.fragment.end);
					if(wer.fragment.end < wer.fragment.start) {
						wer.fragment.end = wer.fragment.start;
					}
					JSONObject scoreObj = wordObj.optJSONObject("scores");
					if(scoreObj != null) {
						wer.score = scoreObj.optInt("overall");
					}
					// The Fragment is shared by reference with the word, so errChars and words
					// point at the same offsets.
					if(wer.score < 60) {
						result.errChars.add(wer.fragment);
					}
					// A word takes the stress or tone reference whose x equals its start offset
					// exactly; the first match wins, and unmatched words keep their defaults.
					if(st != null) {
						for(RecordEngineImp.XYZ x : st.stressArray) {
							if(wer.fragment.start == x.x) {
								wer.stressRef = x.z;
								break;
							}
						}
						for(RecordEngineImp.XYZ x : st.toneArray) {
							if(wer.fragment.start == x.x) {
								wer.toneRef = x.z;
								break;
							}
						}
					}
					result.words.add(wer);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 解析单词
	 * @param jsonStr
	 * @param phonetic
     * @return
     */
	private static RecordResult parseWord(String jsonStr, String phonetic) {
		RecordResult result = new RecordResult();
		try {
			JSONObject root = new JSONObject(jsonStr);
			result.id = root.optString("recordId");
			String url = root.optString("audioUrl");
			if(url.length() > 0) {
				result.audioUrl = "http://" + url + ".mp3";
			}
			String refText = root.optString("refText");
			if(!TextUtils.isEmpty(refText)) {
				result.refText.add(refText);
			}
			result.error = root.optString("error");
			result.errorId = root.optInt("errId");
			
			JSONObject resultObj = root.optJSONObject("result");
			if(resultObj==null) {
				return result;
			}
			if(resultObj.has("error_msg")) {
				result.error = resultObj.optString("error_msg");
			}
			if(resultObj.has("error_code")) {
				result.errorId = resultObj.optInt("error_code");
			}
			result.begin = 0;
			result.end = (int) (resultObj.optDouble("duration") * 1000);
			result.fluency = resultObj.optInt("fluency", -1);
			result.integrity = resultObj.optInt("integrity", -1);
			result.pronunciation = resultObj.optInt("pronunciation", -1);
			result.score = resultObj.optInt("overall", -1);
			
			//word转成 WordResult和Fragment
			result.words = new ArrayList<RecordResult.WordResult>();
			// The single word spans the whole reference text and carries the overall score.
			RecordResult.WordResult wr = result.allocWordResult();
			wr.score = result.score;
			wr.text = refText;
			wr.fragment.start = 0;
			wr.fragment.end = refText != null ? refText.length() : 0;
			result.words.add(wr);
			
			// A missing overall (-1) also lands here, so an unscored word is marked as an error.
			if(result.score < 60) {
				result.errChars = new ArrayList<RecordResult.Fragment>();
				result.errChars.add(wr.fragment);
			}


			//phoneme转换为Symbols
			result.symbols = new ArrayList<RecordResult.Symbols>();
			String phonemeStr = "";//保存所有音标
			JSONObject detailsObj = resultObj.optJSONObject("details");
			JSONArray syllablesArray = null;
			int stressScore = -1;
			if(detailsObj != null ) {
				syllablesArray = detailsObj.optJSONArray("syllables");

			}
			// Builds one lower-cased string of all syllable phonemes, with a stress mark before
			// each syllable whose ref_stress is 1. stressScore reflects the actual_stress of the
			// last such syllable.
			if(syllablesArray != null ) {
				int length = syllablesArray.length();
				for(int j=0; j<length; j++) {
					JSONObject syllable = syllablesArray.getJSONObject(j);
					if(syllable!=null) {
						int refStress = syllable.optInt("ref_stress");
						if(refStress==1) {
							phonemeStr += "\u02c8";
							//加上重音
							int actualStress = syllable.optInt("actual_stress");
							stressScore = actualStress == 1 ? 100 : 0;
						}
						phonemeStr += syllable.optString("phoneme").toLowerCase();
					}
				}
			}

			// The caller's phonetic text is used only when the syllables gave nothing.
			if(phonemeStr.length() <= 0 && phonetic != null) {
				phonemeStr = phonetic;
			}

			// Walks the phonemes of the first word while consuming phonemeStr from the front.
			// Whenever the remainder starts with the stress mark, a stress symbol scored with
			// stressScore is emitted and the mark is dropped. For "ˈab" with phonemes "a","b",
			// this gives the stress mark, then "a", leaving "b", then "b", leaving "".
			JSONArray wordArray = resultObj.optJSONArray("words");
			if(wordArray != null && wordArray.length() > 0) {
				JSONObject firstWord = wordArray.getJSONObject(0);
				if(firstWord!=null) {
					JSONArray phonemes = firstWord.optJSONArray("phonemes");
					if(phonemes!=null) {
						int length = phonemes.length();
						for(int i=0; i<length; i++) {
							JSONObject phonemeObj = phonemes.getJSONObject(i);
							String phoneme = phonemeObj.optString("phoneme");
							if(phonemeStr.length() > 0 && phonemeStr.charAt(0) == '\u02c8') {
								result.symbols.add(result.allocSymbols("\u02c8", "\u02c8", stressScore));
								//将已经添加进来的重音去掉
								phonemeStr = phonemeStr.substring(1);
							}
							if(phoneme.length() > 0) {
								phoneme = phoneme.toLowerCase();
								// The symbol may be null when the phoneme has no mapping; it is
								// still added, with the raw phoneme beside it.
								String symbol = (String) PhoneticSymbol.SYMBOL_PHONEME.get(phoneme);
								int score = phonemeObj.optInt("pronunciation", -1);
								if(phonemeStr.startsWith(phoneme)) {
									phonemeStr = phonemeStr.substring(phoneme.length());
								}else if(symbol != null && phonemeStr.startsWith(symbol)){
									phonemeStr = phonemeStr.substring(symbol.length());
								}
								result.symbols.add(result.allocSymbols(symbol, phoneme, score));
							}
						}
					}
					String textStr = firstWord.optString("word");
					// The response's word fills refText only when neither the request nor the
					// response supplied one.
					if(textStr != null && textStr.length() > 0 && result.refText.isEmpty()) {
						result.refText.add(textStr);
						wr.fragment.end = textStr.length();
					}
					
				}
			}else {
				// Without scored words, each UTF-16 char of the phonetic text becomes its own
				// symbol with score -1.
				if(phonetic!=null) {
					int length = phonetic.length();
					for(int i=0; i<length; i++) {
						String t = phonetic.substring(i, i+1);
						result.symbols.add(result.allocSymbols(t, t, -1));
					}
				}
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return result;
	}
	
	/**
	 * 解析文章
	 * @param jsonStr
	 * @param sts
	 * @return
     */
	private static RecordResult parseParagraph(String jsonStr, List<RecordEngineImp.StressToneSentence> sts) {
		RecordResult result = new RecordResult();
		try {
			JSONObject root = new JSONObject(jsonStr);
			result.id = root.optString("recordId");
			String url = root.optString("audioUrl");
			if(url.length() > 0) {
				result.audioUrl = "http://" + url + ".mp3";
			}
			RecordEngineImp.StressToneSentence st = null;
			if(sts != null && sts.size() > 0) {
				st = sts.get(0);
			}
			// Here refText is an object whose "lm" field holds the text. Values containing "s:" or
			// "t:" are not used as display text.
			JSONObject refTextObj = root.optJSONObject("refText");
			String refText = null;
			if(refTextObj != null) {
				refText = refTextObj.optString("lm");
				if(!TextUtils.isEmpty(refText) && !refText.contains("s:") && !refText.contains("t:")) {
					result.refText.add(refText);
				}
			}
			if(st != null && result.refText.size() == 0) {
				result.refText.add(st.sentence);
			}
			result.error = root.optString("error");
			result.errorId = root.optInt("errId");
			
			JSONObject resultObj = root.optJSONObject("result");
			if(resultObj==null) {
				return result;
			}
			if(resultObj.has("error_msg")) {
				result.error = resultObj.optString("error_msg");
			}
			if(resultObj.has("error_code")) {
				result.errorId = resultObj.optInt("error_code");
			}
			result.begin = 0;
			result.end = (int) (resultObj.optDouble("duration") * 1000);
			result.fluency = resultObj.optInt("fluency", -1);
			result.integrity = resultObj.optInt("integrity", -1);
			result.score = resultObj.optInt("overall", -1);
			result.pronunciation = resultObj.optInt("pronunciation", -1);
			
			JSONArray wordArray = resultObj.optJSONArray("sentences");
			result.words = new ArrayList<RecordResult.WordResult>();
			result.errChars = new ArrayList<RecordResult.Fragment>();
			if(wordArray != null) {
				//每一句的下标取其在整段文本中的偏移
				refText = "";
				if(result.refText.size() > 0) {
					refText = result.refText.get(0).toLowerCase();
				}
				int len = wordArray.length();
				for(int i=0; i<len; i++) {
					JSONObject wordObj = wordArray.getJSONObject(i);
					RecordResult.WordResult wer = result.allocWordResult();
					wer.score = wordObj.optInt("overall", -1);
					wer.text = wordObj.optString("sentence");
					int start = -1;
					int end = -1;
					if(!TextUtils.isEmpty(wer.text)) {
						// Each sentence is searched from the start of the whole text, so a
						// repeated sentence maps to its first occurrence. A sentence that is not
						// found is placed at 0 with its own length.
						start = refText.indexOf(wer.text.toLowerCase());
						end = start + wer.text.length();
					}
					if(start >= 0) {
						wer.fragment.start = start;
						wer.fragment.end = end;
					}else {
						wer.fragment.start = 0;
						wer.fragment.end = wer.text != null ? wer.text.length() : 0;
					}
					// Missing overall defaults to -1 and so counts as an error.
					if(wer.score < 60) {
						result.errChars.add(wer.fragment);
					}
					result.words.add(wer);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 解析多种格式的答案
	 * @param jsonStr
     * @return
     */
	private static RecordResult parseMultiAnswers(String jsonStr) {
		RecordResult result = new RecordResult();
		try {
			JSONObject root = new JSONObject(jsonStr);
			result.id = root.optString("recordId");
			String url = root.optString("audioUrl");
			if(url.length() > 0) {
				result.audioUrl = "http://" + url + ".mp3";
			}
			//多个参考文本
			String refText = root.optString("refText");
			if(refText!=null) {
				// The regex escape splits on a literal bar and empty pieces are dropped, e.g.
				// "yes||yeah" gives two answers. The top-level error and errId are not read in
				// this parser.
				String answers[] = refText.split("\\|");
				for(String s : answers) {
					if(!TextUtils.isEmpty(s)) result.refText.add(s);
				}
			}
			
			JSONObject resultObj = root.optJSONObject("result");
			if(resultObj==null) {
				return result;
			}
			if(resultObj.has("error_msg")) {
				result.error = resultObj.optString("error_msg");
			}
			if(resultObj.has("error_code")) {
				result.errorId = resultObj.optInt("error_code");
			}
			result.begin = 0;
			result.end = (int) (resultObj.optDouble("duration") * 1000);
			result.score = resultObj.optInt("overall", -1);
			result.pronunciation = resultObj.optInt("pronunciation", -1);
			result.fluency = resultObj.optInt("fluency", -1);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 标准化错误信息
	 * @param errId
	 * @param err
     * @return
     */
	private static String standardErr(int errId, String err) {
		// 70001 yields a fixed message that ignores its inputs, and 60010 appends the id and
		// original text, e.g. "(60010-timeout)". Any other id is wrapped only when err is
		// non-empty, so an empty or null err comes back unchanged.
		switch(errId) {
		case 70001:
			err = String.format("SDK版本需要升级", errId, err);
			break;
		case 60010:
			err = String.format("网络不佳，请切换到更流畅的网络环境（%s-%s）", errId, err);
			break;
		default:
			if(err != null && !"".equals(err)) {
				err = String.format("网络繁忙，请等待2～3分钟后重试（%s-%s）", errId, err);
			}
			break;
		}
		return err;
		
	}

}
