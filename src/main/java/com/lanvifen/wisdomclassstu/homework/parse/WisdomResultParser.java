/*
 * Turns homework JSON for spoken exercises into lists of WiseAsResultBean for display, into score
 * lists with a running total, and into CommonHwEntity lists for word or dialogue sources.
 * typeForCode maps a server code string to the int type. parseResultByType, parseScoresByType,
 * isSupportedType and typeName all switch on that int. The result parsers first build beans from
 * the question JSON. When a real answer is present, they either replace those beans or lay the
 * answer onto them. Most parsers catch exceptions and return whatever they had built, but the two
 * source parsers return null on failure.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.util.Log;

import com.lanvifen.wisdomclassstu.migrate.entity.CommonHwEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListTextBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestonBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ParagraphSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ReadPartResultBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ResultEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.Sentence;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentenceListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentences;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomAnswerAnsEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomArticleBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomArticleItemBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomDataQuestionBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomOralSubmitBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomOriginSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomOriginVoiceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomQuestionItemBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomQuestionSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomRemberBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomTitleBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WiseAsResultBean;
import com.lanvifen.wisdomclassstu.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.utils.json.parser.JsonParser;

/**
 * WisdomResultParser itself has only static methods and no fields, so calls share no state and can
 * be made in any order.
 */
public class WisdomResultParser {

    /**
     * An unknown code returns a new empty list rather than null. originAudio is used only by type
     * 103, where it becomes the original audio of every bean.
     */
    public static List<WiseAsResultBean> parseResultByType(String answer, String original, int code, String originAudio) {
        switch (code) {
            case 101:
                return parseOriginWithAnswers(answer, original);
            case 102:
                return parseOriginSentences(answer, original);
            case 103:
                return parseParagraphOriginals(answer, original, originAudio);
            case 106:
                return parseReadPartResult(answer, original);
            case 114:
                return parseOralQuestions(answer, original);
            case 116:
                return parseArticleQuestions(answer, original);
            case 117:
                return parseTitleQuestions(answer, original);
            case 118:
                return parseQuestionMapResults(answer,original);
            case 119:
                return parseRememberResults(answer, original);
        }
        return new ArrayList<WiseAsResultBean>();
    }

    /**
     * Several long server codes and one short three-digit code fold into the same type. An
     * unmatched code gives -1, which isSupportedType rejects and typeName turns into "". A null
     * code throws NullPointerException, because a Java switch on a String dereferences it.
     */
    public static int typeForCode(String code) {
        switch (code) {
            case "2020100010008":
            case "005":
                return 101;
            case "2020100020008":
            case "008":
                return 119;
            case "2020100020004":
            case "001":
                return 116;
            case "2020100020005":
            case "2020100120005":
            case "2020100220005":
            case "2020100320005":
            case "2020100420005":
            case "2020100520005":
            case "003":
                return 103;
            case "2020100020006":
            case "2020100120006":
            case "2020100220006":
            case "2020100320006":
            case "2020100420006":
            case "2020100520006":
            case "2020100620006":
            case "2020100720006":
            case "2020100820006":
            case "2020100920006":
            case "2020102020006":
            case "2020102120006":
            case "2020102220006":
            case "2020102320006":
            case "2020102420006":
            case "2020102520006":
            case "002":
                return 102;
            case "2020100024006":
            case "019":
                return 114;
            case "2020100021001":
            case "011":
                return 117;
            case "2020101020006":
            case "2020101120006":
            case "2020101220006":
            case "2020101320006":
            case "2020101420006":
            case "2020101520006":
            case "2020101620006":
            case "2020101720006":
            case "2020101820006":
            case "2020101920006":
            case "2020103020006":
            case "2020103120006":
            case "2020103220006":
            case "2020103320006":
            case "2020103420006":
            case "2020103520006":
            case "520":
                return 106;
            case "2020100020009":
            case "009":
                return 118;

        }
        return -1;
    }

    /**
     * Accepts exactly the nine types that parseResultByType dispatches. A type added to one switch
     * must be added to the other, or it will be reported as unsupported or parsed as an empty
     * list.
     */
    public static boolean isSupportedType(int code) {
        switch (code) {
            case 101:
            case 102:
            case 103:
            case 106:
            case 114:
            case 116:
            case 117:
            case 118:
            case 119:
                return true;
        }
        return false;
    }


    /**
     * ##################################  cell分析合成开始  ###########################################
     */
    private static List<WiseAsResultBean> parseOriginWithAnswers(String answer, String question) {
        // Builds one bean per question sentence. If an answer is present, it throws those away and
        // builds one bean per answer: id, text, real text, score and recording come from answer i,
        // and audio and duration come from question i. Start is fixed at "0" in both passes. If
        // there are more answers than questions, or qList is null, the get throws and the catch
        // returns the beans built so far.
        List<WiseAsResultBean> list = new ArrayList<>();
        List<CommonHwEntity> aList;
        try {
            List<WisdomOriginSentenceBean> qList = JsonParser.parseList(question, WisdomOriginSentenceBean.class);
            if (qList != null && qList.size() > 0) {
                for (WisdomOriginSentenceBean info : qList) {
                    WiseAsResultBean bean = new WiseAsResultBean();
                    bean.setId(info.getId());
                    bean.setOriginal_audio(info.getAudio());
                    bean.setText(info.getText());
                    bean.setRealText(info.getRealTxt());
                    bean.setStart("0");
                    bean.setDuration(info.getDuration());
                    list.add(bean);
                }
            }
            // An answer of five characters or fewer, such as "" or "[]", counts as no answer. A
            // null answer throws here, and the catch then returns the question beans.
            if (answer.length() > 5) {
                // The question beans are only a fallback: once answers exist, the result holds
                // answer-derived beans alone, and the two are never mixed.
                list.clear();
                aList = JsonParser.parseList(answer, CommonHwEntity.class);
                if (aList != null && aList.size() > 0) {
                    for (int i = 0; i < aList.size(); i++) {
                        WiseAsResultBean bean = new WiseAsResultBean();
                        CommonHwEntity aEntity = aList.get(i);
                        WisdomOriginSentenceBean qEntity = qList.get(i);
                        bean.setId(aEntity.getId());
                        bean.setOriginal_audio(qEntity.getAudio());
                        bean.setText(aEntity.getText());
                        bean.setRealText(aEntity.getRealText());
                        bean.setScore(aEntity.getScore());
                        bean.setStart("0");
                        bean.setAudio(aEntity.getAudio());
                        bean.setDuration(qEntity.getDuration());
                        bean.setRecord_duration(String.valueOf(aEntity.getRecord_duration()));
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * Has the same two-pass shape as parseOriginWithAnswers, with three differences. Text comes
     * from the question's real text in both passes, start comes from the question instead of "0",
     * and the answer score is numeric, so it is converted with String.valueOf. Answer beans never
     * get a real text. Answer i is paired with question i by position.
     */
    private static List<WiseAsResultBean> parseOriginSentences(String answer, String question) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<WisdomAnswerAnsEntity> aList;
        try {
            List<WisdomOriginSentenceBean> qList = JsonParser.parseList(question, WisdomOriginSentenceBean.class);
            if (qList != null && qList.size() > 0) {
                for (WisdomOriginSentenceBean info : qList) {
                    WiseAsResultBean bean = new WiseAsResultBean();
                    bean.setId(info.getId());
                    bean.setOriginal_audio(info.getAudio());
                    bean.setText(info.getRealTxt());
                    bean.setStart(info.getStart());
                    bean.setDuration(info.getDuration());
                    list.add(bean);
                }
            }
            if (answer.length() > 5) {
                list.clear();
                aList = JsonParser.parseList(answer, WisdomAnswerAnsEntity.class);
                if (aList != null && aList.size() > 0) {
                    for (int i = 0; i < aList.size(); i++) {
                        WisdomAnswerAnsEntity aEntity = aList.get(i);
                        WisdomOriginSentenceBean qEntity = qList.get(i);
                        WiseAsResultBean wBean = new WiseAsResultBean();
                        wBean.setAudio(aEntity.getAudio());
                        wBean.setRecord_duration(String.valueOf(aEntity.getRecord_duration()));
                        wBean.setId(aEntity.getId());
                        wBean.setOriginal_audio(qEntity.getAudio());
                        wBean.setText(qEntity.getRealTxt());
                        wBean.setStart(qEntity.getStart());
                        wBean.setDuration(qEntity.getDuration());
                        wBean.setScore(String.valueOf(aEntity.getScore()));
                        list.add(wBean);
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Every bean takes the caller's oriAudio as its original audio rather than audio from a
     * sentence. The answer pass reads nothing from the question list: each answer item carries its
     * own text, real text, timing and recordResult.
     */
    private static List<WiseAsResultBean> parseParagraphOriginals(String answer, String question, String oriAudio) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<HwReadSentenceBean> rList;
        try {
            List<WisdomOriginSentenceBean> qList = JsonParser.parseList(question, WisdomOriginSentenceBean.class);
            if (qList != null && qList.size() > 0) {
                for (WisdomOriginSentenceBean info : qList) {
                    WiseAsResultBean bean = new WiseAsResultBean();
                    bean.setId(info.getId());
                    bean.setOriginal_audio(oriAudio);
                    bean.setText(info.getText());
                    bean.setStart(info.getStart());
                    bean.setDuration(info.getDuration());
                    list.add(bean);
                }
            }
            if (answer.length() > 5) {
                list.clear();
                rList = JsonParser.parseList(answer, HwReadSentenceBean.class);
                if (rList != null && rList.size() > 0) {
                    for (HwReadSentenceBean item : rList) {
                        WiseAsResultBean bean = new WiseAsResultBean();
                        bean.setId(item.getId());
                        bean.setOriginal_audio(oriAudio);
                        bean.setAudio(item.getAudio());
                        bean.setText(item.getText());
                        bean.setRealText(item.getReal_txt());
                        bean.setScore(item.getScore());
                        bean.setRecordResult(item.getRecordResult());
                        // Appending "" turns the numeric start, duration and record duration into
                        // the strings the bean setters take.
                        bean.setStart(item.getStart() + "");
                        bean.setDuration(item.getDuration() + "");
                        bean.setRecord_duration(item.getRecord_duration() + "");
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Unlike the other result parsers, this one reads the question JSON only when there is no
     * answer. With an answer, the ans items of each submit entry are flattened into one bean each,
     * carrying ask, answer, score and recording. Without one, the ask and the expected answer come
     * from the question items of the first question element.
     */
    private static List<WiseAsResultBean> parseOralQuestions(String answer, String question) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<WisdomOralSubmitBean> aList;
        List<WisdomQuestionItemBean> itemList;
        try {
            if (answer.length() > 5) {
                aList = JsonParser.parseList(answer, WisdomOralSubmitBean.class);
                if (aList != null && aList.size() > 0) {
                    for (int i = 0; i < aList.size(); i++) {
                        itemList = aList.get(i).getAns();
                        // A null ans list throws here, and the catch returns the beans gathered
                        // from earlier entries.
                        for (WisdomQuestionItemBean item: itemList) {
                            WiseAsResultBean bean = new WiseAsResultBean();
                            bean.setId(item.getId());
                            bean.setAudio(item.getAudio());
                            bean.setScore(item.getScore() + "");
                            bean.setAsk(item.getAsk());
                            bean.setAnswer(item.getAnswer());
                            bean.setRecord_duration(String.valueOf(item.getRecord_duration()));
                            list.add(bean);
                        }
                    }
                }
            } else {
                List<WisdomQuestionSentenceBean> qList = JsonParser.parseList(question, WisdomQuestionSentenceBean.class);
                // Only the first parsed question element is read. A null or empty qList throws
                // here, so nothing is returned.
                ArrayList<WisdomArticleBean> aList2 = qList.get(0).getArticle();
                for (int i = 0; i < aList2.size(); i++) {
                    ArrayList<WisdomArticleItemBean> questionItems = qList.get(0).getArticle().get(i).getQus_item();
                    // An article whose qus_item is null or empty is skipped without ending the
                    // loop.
                    if (questionItems != null && questionItems.size() > 0) {
                        for (WisdomArticleItemBean item: questionItems) {
                            WiseAsResultBean itemBean = new WiseAsResultBean();
                            itemBean.setId(item.getId());
                            // Only the content of the first ask entry is kept. An empty ask list
                            // throws and ends the whole method through the catch.
                            itemBean.setAsk(item.getAsk().get(0).getContent());
                            itemBean.setAnswer(item.getRealTxt());
                            list.add(itemBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * The question pass walks every article of the first question element and keeps only the
     * sentences marked true. Each kept sentence is tagged with its own article's audio. The answer
     * pass replaces these beans: answer group i is paired with article i for the original audio,
     * and each submitted item in that group becomes a bean. Both passes need the article list, so
     * if the question fails to parse, no answer beans are built either.
     */
    public static List<WiseAsResultBean> parseArticleQuestions(String answer, String question) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<ResultEntity> aList;
        try {
            List<WisdomQuestionSentenceBean> qList = JsonParser.parseList(question, WisdomQuestionSentenceBean.class);
            ArrayList<WisdomArticleBean> article = qList.get(0).getArticle();
            for (int i = 0; i < article.size(); i++) {
                ArrayList<WisdomOriginSentenceBean> sentences = article.get(i).getSentence();
                if (sentences != null && sentences.size() > 0) {
                    for (WisdomOriginSentenceBean item : sentences) {
                        // A null is_true, or any value other than "1", drops the sentence. Writing
                        // the constant first keeps a null from being dereferenced.
                        if ("1".equals(item.getIs_true())) {
                            WiseAsResultBean itemBean = new WiseAsResultBean();
                            itemBean.setId(item.getId());
                            itemBean.setOriginal_audio(article.get(i).getAudio());
                            itemBean.setText(item.getRealTxt());
                            itemBean.setDuration(item.getDuration());
                            itemBean.setStart(item.getStart());
                            list.add(itemBean);
                        }
                    }
                }
            }
            if (answer.length() > 5) {
                list.clear();
                aList = JsonParser.parseList(answer, ResultEntity.class);
                if (aList != null && aList.size() > 0) {
                    for (int i = 0; i < aList.size(); i++) {
                        List<HwFinishSubmitEntity> oBeanList = aList.get(i).getAns();
                        // Pairing is by position. With two articles and three answer groups, the
                        // third get throws and the catch returns the beans from the first two
                        // groups.
                        String audio = article.get(i).getAudio();
                        for (HwFinishSubmitEntity item : oBeanList) {
                            WiseAsResultBean oBean = new WiseAsResultBean();
                            oBean.setId(item.getId());
                            oBean.setAudio(item.getAudio());
                            oBean.setText(item.getText());
                            oBean.setOriginal_audio(audio);
                            oBean.setDuration(String.valueOf(item.getDuration()));
                            oBean.setStart(String.valueOf(item.getStart()));
                            oBean.setScore(String.valueOf(item.getScore()));
                            oBean.setRecord_duration(String.valueOf(item.getRecord_duration()));
                            list.add(oBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * The question pass copies id, audio, text, timing and the question's own score for each
     * sentence. qList is used without a null check, so a null list ends the method through the
     * catch with an empty result. The answer pass flattens the ans items of every group into one
     * bean each.
     */
    public static List<WiseAsResultBean> parseRememberResults(String answer, String question) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<WisdomRemberBean> aList;
        try {
            List<WisdomOriginSentenceBean> qList = JsonParser.parseList(question, WisdomOriginSentenceBean.class);
            for (int i = 0; i < qList.size(); i++) {
                WisdomOriginSentenceBean qEntity = qList.get(i);
                WiseAsResultBean bean = new WiseAsResultBean();
                bean.setId(qEntity.getId());
                bean.setOriginal_audio(qEntity.getAudio());
                bean.setText(qEntity.getText());
                bean.setDuration(qEntity.getDuration());
                bean.setStart(qEntity.getStart());
                // The score is numeric on the question side and stored as a string, the same form
                // the answer beans use.
                bean.setScore(String.valueOf(qEntity.getScore()));
                list.add(bean);
            }

            if (answer.length() > 5) {
                list.clear();
                aList = JsonParser.parseList(answer, WisdomRemberBean.class);
                if (aList != null && aList.size() > 0) {
                    for (int i = 0; i < aList.size(); i++) {
                        ArrayList<HwFinishSubmitEntity> ansArray = aList.get(i).getAns();
                        for (int j = 0; j < ansArray.size(); j++) {
                            HwFinishSubmitEntity item = ansArray.get(j);
                            WiseAsResultBean bean = new WiseAsResultBean();
                            bean.setId(item.getId());
                            // Index 0 is always used, so every answer bean, whatever its group,
                            // shares the audio of the first question sentence. An empty question
                            // list throws here on the first answer.
                            bean.setOriginal_audio(qList.get(0).getAudio());
                            bean.setAudio(item.getAudio());
                            bean.setText(item.getRealText());    //这边显示的竟然是real_txt
                            bean.setDuration(String.valueOf(item.getDuration()));
                            bean.setStart(String.valueOf(item.getStart()));
                            bean.setScore(String.valueOf(item.getScore()));
                            bean.setRecord_duration(String.valueOf(item.getRecord_duration()));
                            list.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    // 按要求说句子
    private static List<WiseAsResultBean> parseTitleQuestions(String answer, String question) {
        // The question is nested JSON: an object whose data value holds title and question, and
        // each of those is itself a JSON object with arbitrary keys. One bean is built per
        // question key, and all of them share the first voice entry of the title's other list as
        // original audio. Answers replace those beans only when the answer list parses non-empty,
        // and answer beans carry no id.
        List<WiseAsResultBean> list = new ArrayList<>();
        List<HwFinishSubmitEntity> aList;
        List<WisdomOriginVoiceBean> vList;
        try {
            JSONObject json = new JSONObject(question);
            // optString returns the nested value as JSON text, or "" when it is absent, and that
            // text is then parsed again. A missing data key makes the reparse throw, and an empty
            // list is returned.
            String data = json.optString("data");
            json = new JSONObject(data);
            String title = json.optString("title");
            String questionString = json.optString("question");

            json = new JSONObject(title);
            Iterator<?> keys = json.keys();
            WisdomTitleBean wisdomTitleBean = new WisdomTitleBean();
            // Every title value is parsed, but each one overwrites the last, so only the bean from
            // the final key is used. With no keys, the empty WisdomTitleBean constructed above is
            // used as is.
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = json.optString(key);
                wisdomTitleBean = JsonParser.parseObject(value, WisdomTitleBean.class);
            }

            // The get(0) calls below need at least one voice entry. An empty vList throws at the
            // first bean of either loop, and the list is returned as it stood at that moment.
            vList = JsonParser.parseList(wisdomTitleBean.getOther(), WisdomOriginVoiceBean.class);

            json = new JSONObject(questionString);
            keys = json.keys();
            WiseAsResultBean bean = new WiseAsResultBean();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = json.optString(key);
                WisdomDataQuestionBean questionBean = JsonParser.parseObject(value, WisdomDataQuestionBean.class);
                bean = new WiseAsResultBean();
                bean.setId(questionBean.getId());
                bean.setOriginal_audio(vList.get(0).getContent());
                // Text, duration and start come from the question's analyz object, where the start
                // field is named starts.
                bean.setText(questionBean.getAnalyz().getReal());
                bean.setDuration(questionBean.getAnalyz().getDuration());
                bean.setStart(questionBean.getAnalyz().getStarts());
                list.add(bean);
            }
            if (answer.length() > 5) {
                aList = JsonParser.parseList(answer, HwFinishSubmitEntity.class);
                if (aList != null && aList.size() > 0) {
                    // The list is cleared only after the answer list parses non-empty, so a short
                    // or unparseable answer keeps the question beans.
                    list.clear();
                    for (int i = 0; i < aList.size(); i++) {
                        HwFinishSubmitEntity entity = aList.get(i);
                        WiseAsResultBean wisdomBean = new WiseAsResultBean();
                        wisdomBean.setScore(entity.getScore());
                        wisdomBean.setAudio(entity.getAudio());
                        wisdomBean.setOriginal_audio(vList.get(0).getContent());
                        wisdomBean.setText(entity.getRealText());
                        wisdomBean.setDuration(String.valueOf(entity.getDuration()));
                        wisdomBean.setStart(String.valueOf(entity.getStart()));
                        wisdomBean.setRecord_duration(String.valueOf(entity.getRecord_duration()));
                        list.add(wisdomBean);
                    }
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Reads data.question from the question JSON with strict getters, so a missing key such as
     * analyz, realTxt or audio throws. It builds one bean per question key, with realTxt used as
     * both text and real text. It then lays the answer array onto those beans by position. Only
     * JSONException is caught, and no length check guards the answer: an empty answer string fails
     * in the JSONArray constructor, and the question beans are returned without answers.
     */
    private static List<WiseAsResultBean> parseQuestionMapResults(String answer, String question) {
        List<WiseAsResultBean> list = new ArrayList<>();
        try {
            JSONObject questionMap = new JSONObject(question).getJSONObject("data").getJSONObject("question");
            Iterator<?> keys = questionMap.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject json = questionMap.getJSONObject(key);
                WiseAsResultBean bean = new WiseAsResultBean();
                bean.setId(json.getString("id"));
                bean.setRealText(json.getString("realTxt"));
                bean.setText(json.getString("realTxt"));
                bean.setOriginal_audio(json.getString("audio"));
                bean.setStart(json.getJSONObject("analyz").getString("starts"));
                bean.setDuration(json.getJSONObject("analyz").getString("duration"));
                list.add(bean);
            }

            JSONArray jsonArr = new JSONArray(answer);
            // The loop stops at the shorter of the two lists. Three questions with two answers
            // give two beans with audio, record duration and score and a third with none. Five
            // answers with three questions fill three beans and ignore the other two.
            for (int i = 0; i < jsonArr.length() && i < list.size(); i++) {
                DebugLog.logError("audio = " + jsonArr.getJSONObject(i).getString("audio"), "qwert");
                WiseAsResultBean wiseAsResultBean = list.get(i);
                wiseAsResultBean.setAudio(jsonArr.getJSONObject(i).getString("audio"));
                wiseAsResultBean.setRecord_duration(jsonArr.getJSONObject(i).getString("record_duration"));
                wiseAsResultBean.setScore(jsonArr.getJSONObject(i).getString("score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Logs both raw inputs, then builds one bean per sentence of the question's data object. All
     * beans share the audio set at the data level, and none gets an id. Answers do not replace
     * these beans: answer i only sets the audio and score of bean i, so text and timing always
     * come from the question. Exceptions are printed, and the beans built or updated so far are
     * returned.
     */
    public static List<WiseAsResultBean> parseReadPartResult(String answer, String question) {
        Log.e("asdfg", answer);
        Log.e("asdfg2", question);
        List<WiseAsResultBean> list = new ArrayList<>();
        List<CommonHwEntity> aList;
        try {
            JSONObject jsonObject = new JSONObject(question);

            // Only the data object is handed to JsonParser. A missing data key throws
            // JSONException before any bean exists.
            ReadPartResultBean readPartResultBean = JsonParser.parseObject(jsonObject.getJSONObject("data").toString(), ReadPartResultBean.class);

            for (int i = 0; i < readPartResultBean.getSentence().size(); i++) {
                WiseAsResultBean bean = new WiseAsResultBean();
                Sentence sentence = readPartResultBean.getSentence().get(i);

                bean.setOriginal_audio(readPartResultBean.getAudio());
                bean.setStart(sentence.getStart());
                bean.setDuration(sentence.getDuration());
                bean.setRecord_duration(sentence.getRecord_duration());
                bean.setText(sentence.getText());
                bean.setRealText(sentence.getRealTxt());

                list.add(bean);
            }

            if (answer.length() > 5) {
                aList = JsonParser.parseList(answer, CommonHwEntity.class);
                // aList has no null check, and more answers than sentences throw at list.get.
                // Either case ends in the catch, and the earlier updates are kept.
                for (int i = 0; i < aList.size(); i++) {
                    CommonHwEntity item = aList.get(i);
                    list.get(i).setAudio(item.getAudio());
                    list.get(i).setScore(item.getScore());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }




    /**
     * ##################################  cell分析合成结束  ###########################################
     */


    /**
     * ##################################  分数计算开始  ###########################################
     */
    // 每条结果的总分为截至该条的累计分数除以总条数
    public static List<WiseAsResultBean> parseScoresByType(String answer, int code) {
        // Sends saved answer JSON to the score parser for each type. Types 101 and 103 share
        // parseCommonEntityScores, and 117 and 118 share parseSpeakQuestionScores. Any other type
        // returns the empty list. For example, scores 80, 60 and 100 give running totals of 80/3,
        // 140/3 and 240/3, so only the last bean holds the plain average.
        List<WiseAsResultBean> list = new ArrayList<>();
        switch (code) {
            case 101:
                list = parseCommonEntityScores(answer);
                break;
            case 102:
                list = parseReadSentenceScores(answer);
                break;
            case 103:
                list = parseCommonEntityScores(answer);
                break;
            case 106:
                list = parseParagraphScore(answer);
                break;
            case 114:
                list = parseOralQuestionScore(answer);
                break;
            case 116:
                list = parseFindListScores(answer);
                break;
            case 117:
            case 118:
                list = parseSpeakQuestionScores(answer);
                break;
            case 119:
                list = parseTargetSentenceScores(answer);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Flattens the sentence lists of all groups into one list before scoring, so count is the
     * number of sentences across every group, not per group. A group whose sentence list is null
     * makes addAll throw, and the result is empty. Each bean takes its recording from recordPath.
     */
    private static List<WiseAsResultBean> parseTargetSentenceScores(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<TargetSentenceListBean> aList;
        try {
            aList = JsonParser.parseList(answer, TargetSentenceListBean.class);
            List<TargetSentences> sentenceList = new ArrayList<>();
            if (aList != null && aList.size() > 0) {
                for (TargetSentenceListBean item : aList) {
                    sentenceList.addAll(item.getSentence());
                }
            }

            // No sentences means no beans, which also keeps the division below from ever using a
            // zero count.
            if (sentenceList.size() <= 0) {
                return list;
            }

            double total = 0;
            for (TargetSentences sentences : sentenceList) {
                // An empty or null score adds nothing but still counts toward the divisor. A
                // non-numeric score throws NumberFormatException, and the catch returns the beans
                // before it.
                if (!"".equals(sentences.getScore()) && sentences.getScore() != null) {
                    total += Integer.parseInt(sentences.getScore());
                }
                // count is the same on every pass while total grows, so the k-th bean holds the
                // sum of the first k scores over the full count.
                double count = sentenceList.size();

                WiseAsResultBean bean = new WiseAsResultBean();
                bean.setId(sentences.getId());
                bean.setOriginal_audio(sentences.getAudio());
                bean.setAudio(sentences.getRecordPath());
                bean.setText(sentences.getText());
                bean.setRealText(sentences.getReal_txt());
                bean.setScore(sentences.getScore());
                bean.setRecordResult(sentences.getRecordResult());
                bean.setStart(sentences.getStart()+"");
                bean.setDuration(sentences.getDuration()+"");
                bean.setRecord_duration(sentences.getRecord_duration()+"");
                bean.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                list.add(bean);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Unlike the other score parsers, here the divisor grows group by group: count adds the size
     * of a whole group before that group's items are visited. For example, a group scoring 80 and
     * 60 followed by a group scoring 100 gives 80/2 = 40, 140/2 = 70, then 240/3 = 80. The last
     * bean still ends on the overall average. Scores are numbers here and are summed directly,
     * with no string parsing.
     */
    private static List<WiseAsResultBean> parseOralQuestionScore(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<WisdomOralSubmitBean> aList;
        try {
            aList = JsonParser.parseList(answer, WisdomOralSubmitBean.class);
            double total = 0;
            if (aList != null && aList.size() > 0) {
                int count = 0;
                for (int i = 0; i < aList.size(); i++) {
                    ArrayList<WisdomQuestionItemBean> itemList = aList.get(i).getAns();
                    // Groups with a null or empty ans list are skipped and add nothing to count,
                    // so count is at least 1 whenever a division happens.
                    if (itemList != null && itemList.size() > 0) {
                        count += itemList.size();
                        for (WisdomQuestionItemBean item : itemList) {

                            total += item.getScore();

                            WiseAsResultBean bean = new WiseAsResultBean();
                            bean.setId(item.getId());
                            bean.setAudio(item.getAudio());
                            bean.setScore(item.getScore()+"");
                            bean.setAsk(item.getAsk());
                            bean.setAnswer(item.getAnswer());
                            bean.setRecord_duration(item.getRecord_duration()+"");
                            bean.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                            list.add(bean);
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Uses the same running-total rule as parseTargetSentenceScores over one flat list. Timing
     * comes from the p_start, p_duration and p_record_duration fields, and the recording comes
     * from recordAudio.
     */
    private static List<WiseAsResultBean> parseParagraphScore(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<ParagraphSentenceBean> rList;
        try {

            rList = JsonParser.parseList(answer, ParagraphSentenceBean.class);

            double total = 0;
            if (rList != null && rList.size() > 0) {
                for (ParagraphSentenceBean item : rList) {
                    if (!"".equals(item.getScore()) && item.getScore() != null) {
                        total += Integer.parseInt(item.getScore());
                    }
                    double count = rList.size();

                    WiseAsResultBean bean = new WiseAsResultBean();
                    bean.setId(item.getId());
                    bean.setOriginal_audio(item.getAudio());
                    bean.setAudio(item.getRecordAudio());
                    bean.setText(item.getText());
                    bean.setRealText(item.getReal_txt());
                    bean.setScore(item.getScore());
                    bean.setRecordResult(item.getRecordResult());
                    bean.setStart(item.getP_start()+"");
                    bean.setDuration(item.getP_duration()+"");
                    bean.setRecord_duration(item.getP_record_duration()+"");
                    bean.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                    list.add(bean);
                }
            }

        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Duration comes from keep, the field that parseSentenceList and parseWordList fill from the
     * source's duration value. The original audio is the entity's audio, and the recording comes
     * from recordPath.
     */
    private static List<WiseAsResultBean> parseCommonEntityScores(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<CommonHwEntity> aList;
        try {
            aList = JsonParser.parseList(answer, CommonHwEntity.class);
            // A null or empty list returns before total and count exist, so no division by zero
            // can happen.
            if (aList == null || aList.size() <= 0) {
                return list;
            }
            double total = 0;
            for (CommonHwEntity sentences : aList) {
                if (!"".equals(sentences.getScore()) && sentences.getScore() != null) {
                    total += Integer.parseInt(sentences.getScore());
                }
                double count = aList.size();

                WiseAsResultBean bean = new WiseAsResultBean();
                bean.setId(sentences.getId());
                bean.setOriginal_audio(sentences.getAudio());
                bean.setAudio(sentences.getRecordPath());
                bean.setText(sentences.getText());
                bean.setRealText(sentences.getRealText());
                bean.setScore(sentences.getScore());
                bean.setRecordResult(sentences.getRecordResult());
                bean.setStart(sentences.getStart()+"");
                bean.setDuration(sentences.getKeep()+"");
                bean.setRecord_duration(sentences.getRecord_duration()+"");
                bean.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                list.add(bean);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Flattens the avilable_text entries of every group before scoring, so the running total and
     * the divisor span all groups. A group whose list is null makes addAll throw, and the result
     * is empty.
     */
    private static List<WiseAsResultBean> parseFindListScores(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<HwFindListListBean> aList;
        try {
            aList = JsonParser.parseList(answer, HwFindListListBean.class);
            List<HwFindListTextBean> rList = new ArrayList<>();
            if (aList != null && aList.size() > 0) {
                for (HwFindListListBean bean : aList) {
                    rList.addAll(bean.getAvilable_text());
                }
            }

            if (rList.size() <= 0) {
                return list;
            }

            double total = 0;
            for (HwFindListTextBean sentences: rList) {
                if (!"".equals(sentences.getScore()) && sentences.getScore() != null) {
                    total += Integer.parseInt(sentences.getScore());
                }
                double count = rList.size();

                WiseAsResultBean bean = new WiseAsResultBean();
                bean.setId(sentences.getId());
                bean.setOriginal_audio(sentences.getAudio());
                bean.setAudio(sentences.getRecordPath());
                bean.setText(sentences.getText());
                bean.setRealText(sentences.getReal_text());
                bean.setScore(sentences.getScore());
                bean.setRecordResult(sentences.getRecordResult());
                bean.setStart(sentences.getStart()+"");
                bean.setDuration(sentences.getDuration()+"");
                bean.setRecord_duration(sentences.getRecord_duration()+"");
                bean.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                list.add(bean);
            }
        } catch (Exception e) {
        }
        return list;

    }


    /**
     * Serves both type 117 and type 118. Text is the spoken answer, and the original audio is the
     * question audio. The score string goes through Integer.parseInt, so a value like "85.5"
     * throws and cuts the list short at that bean.
     */
    private static List<WiseAsResultBean> parseSpeakQuestionScores(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<HwSpeakQuestonBean> qList;
        try {
            qList = JsonParser.parseList(answer, HwSpeakQuestonBean.class);
            if (qList == null || qList.size() <= 0) {
                return list;
            }

            double total = 0;
            for (HwSpeakQuestonBean bean : qList) {
                if (!"".equals(bean.getScore()) && bean.getScore() != null) {
                    total += Integer.parseInt(bean.getScore());
                }

                double count = qList.size();

                WiseAsResultBean wrb = new WiseAsResultBean();
                wrb.setId(bean.getId());
                wrb.setOriginal_audio(bean.getQuestion_audio());
                wrb.setAudio(bean.getRecordPath());
                wrb.setText(bean.getAnswer());
                wrb.setRealText(bean.getReal_txt());
                wrb.setScore(bean.getScore());
                wrb.setRecordResult(bean.getRecordResult());
                wrb.setStart(bean.getStart()+"");
                wrb.setDuration(bean.getDuration()+"");
                wrb.setRecord_duration(bean.getRecord_duration()+"");
                wrb.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                list.add(wrb);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Takes each score from the nested recordResult rather than from a top-level field. A bean
     * without recordResult gets score "0" and adds nothing to the total, yet still counts toward
     * the divisor. The recording comes from lastPath. This is the only score parser that logs its
     * parse failures.
     */
    private static List<WiseAsResultBean> parseReadSentenceScores(String answer) {
        List<WiseAsResultBean> list = new ArrayList<>();
        List<HwReadSentenceBean> rList;
        try {
            rList = JsonParser.parseList(answer, HwReadSentenceBean.class);
            if (rList == null || rList.size() <= 0) {
                return list;
            }

            double total = 0;
            for (HwReadSentenceBean bean : rList) {
                String score = "0";
                if (bean.getRecordResult() != null ) {
                    score = String.valueOf(bean.getRecordResult().getScore());
                    total += bean.getRecordResult().getScore();
                }

                double count = rList.size();

                WiseAsResultBean wrb = new WiseAsResultBean();
                wrb.setId(bean.getId());
                wrb.setOriginal_audio(bean.getAudio());
                wrb.setAudio(bean.getLastPath());
                wrb.setText(bean.getText());
                wrb.setRealText(bean.getReal_txt());
                wrb.setScore(score);
                wrb.setRecordResult(bean.getRecordResult());
                wrb.setStart(bean.getStart()+"");
                wrb.setDuration(bean.getDuration()+"");
                wrb.setRecord_duration(bean.getRecord_duration()+"");
                wrb.setTotalScore(HwTextUtils.formatDoubleToInt(total/count));
                list.add(wrb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("课文跟读 本地数据解析失败", "ekwwis");
        }
        return list;
    }

    /**
     * ##################################  分数计算结束 ###########################################
     */


    /**
     * ##################################  source解析 开始  ###########################################
     */

    public static ArrayList<CommonHwEntity> parseByType(String text, int code) {
        // Returns null, not an empty list, for any other code, and both source parsers also return
        // null on a parse exception, so callers have to check for null. Codes 113, 41 and 115 are
        // accepted here even though typeForCode never produces them and isSupportedType rejects
        // them.
        switch (code) {
            case 101:
                return parseWordList(text);
            case 113:
            case 103:
            case 41:
            case 115:
                return parseSentenceList(text);
        }
        return null;
    }



    /**
     * Expects an object whose text value is itself a JSON object string. Without a text key, the
     * result is an empty list. The audio, stress_num, tone_num and scenes txt values are read once
     * and copied onto every sentence entity. Sentences alternate sides by index, and each role
     * gets a resource id from 1 to 5 on its first appearance, reused for its later lines.
     */
    private static ArrayList<CommonHwEntity> parseSentenceList(String text) {
        ArrayList<CommonHwEntity> list = new ArrayList<>();

        ArrayList<RoleSlot> roleList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(text);
            if (obj.has("text")) {
                String sentence = obj.getString("text");

                // Parsing the string again means text must hold a serialized object. A plain
                // string throws, and the method returns null.
                obj = new JSONObject(sentence);
                String audio = "";
                if (obj.has("audio")) {
                    audio = obj.getString("audio");
                }

                String stress_num = "";
                if (obj.has("stress_num")) {
                    stress_num = obj.getString("stress_num");
                }

                String tone_num = "";
                if (obj.has("tone_num")) {
                    tone_num = obj.getString("tone_num");
                }

                String txt = "";
                if (obj.has("scenes")) {
                    String scenes = obj.getString("scenes");
                    AppLog.logError("HwDataUtils", "scenes===============>" + scenes);
                    JSONObject jsonObject = new JSONObject(scenes);
                    if (jsonObject.has("txt")) {
                        AppLog.logError("HwDataUtils", "txt===============>" + txt);
                        txt = jsonObject.getString("txt");
                    }
                }

                int resourceId = 0;
                if (obj.has("roles")) {
                    String roles = obj.getString("roles");
                    AppLog.logError("HwDataUtils", "roles===============>" + roles);
                    if (roles != null && !"".equals(roles)) {
                        JSONObject role = new JSONObject(roles);
                        // Only the keys matter here. Each one becomes a RoleSlot with resource id
                        // 0, meaning the role has not been assigned yet.
                        Iterator<String> it = role.keys();
                        int currenPosition = 0;
                        Random random = new Random(); // 定义随机类
                        while (it.hasNext()) {
                            currenPosition++;
                            String next = it.next();
                            roleList.add(new RoleSlot(0, next));

                            AppLog.logError("HwDataUtils", "next===============>" + next + ":" + next);
                        }
                        // nextInt(n) picks from 0 to n-1, so the start lands between 1 and n for n
                        // role keys. An empty roles object gives nextInt(0), which throws
                        // IllegalArgumentException and makes the method return null.
                        currenPosition = random.nextInt(currenPosition) + 1;  // 定义任意的 范围
                        AppLog.logError("HwDataUtils", "currenPosition===============>" + currenPosition + ":" + currenPosition);

                        // 角色资源编号从随机位置开始轮换
                        resourceId = currenPosition;
                    }
                }

                if (obj.has("sentence")) {
                    String txtArray = obj.getString("sentence");
                    JSONArray jsArray = new JSONArray(txtArray);
                    if (jsArray.length() > 0) {
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject jsObject = jsArray.getJSONObject(i);
                            CommonHwEntity entity = new CommonHwEntity();
                            // Side is chosen by position in the array, not by role: even indexes
                            // get isLeft "0" and odd indexes get "1".
                            if (i%2 == 0 ) {
                                entity.setIsLeft("0");
                            } else {
                                entity.setIsLeft("1");
                            }
                            if (jsObject.has("id")) {
                                entity.setId(jsObject.getString("id"));
                            }
                            if (jsObject.has("article_id")) {
                                entity.setArticle_id(jsObject.getString("article_id"));
                            }
                            if (jsObject.has("text")) {
                                entity.setText(jsObject.getString("text"));
                            }

                            if (jsObject.has("start")) {
                                entity.setStart(jsObject.getString("start"));
                            }

                            if (jsObject.has("duration")) {
                                entity.setKeep(jsObject.getString("duration"));
                            }

                            if (jsObject.has("role")) {
                                String role = jsObject.getString("role");
                                entity.setRole(role);

                                // A role value that is not among the roles keys matches no slot
                                // and leaves the entity's resource id unset.
                                if (!roleList.isEmpty()) {
                                    for (RoleSlot roleSlot: roleList) {
                                        if (roleSlot.getRole().equals(role)) {
                                            // Roles are numbered in order of first appearance,
                                            // continuing from the random start and wrapping after
                                            // 5. For example, a start of 3 with roles A, B and C
                                            // first appearing in that order gives A 4, B 5 and C
                                            // 1, and a later line by A reuses 4. With seven role
                                            // keys and a start of 7, the first role seen goes to 8
                                            // and wraps to 1.
                                            if (roleSlot.getResourceId() == 0) {
                                                resourceId++;
                                                if (resourceId > 5) {
                                                    resourceId = 1;
                                                }
                                                roleSlot.setResourceId(resourceId);
                                                entity.setResourceId(resourceId);
                                            } else {
                                                entity.setResourceId(roleSlot.getResourceId());
                                            }
                                        }
                                    }
                                }
                            }

                            if (jsObject.has("record_duration")) {
                                entity.setRecord_duration(jsObject.getString("record_duration"));
                            }

                            if (jsObject.has("real_txt")) {
                                entity.setRealText(jsObject.getString("real_txt"));
                            }
                            if (jsObject.has("translation")) {
                                entity.setTranslation(jsObject.getString("translation"));
                            }
                            // These four values belong to the text as a whole, so every entity in
                            // the list gets the same ones.
                            entity.setAudio(audio);
                            entity.setStress_num(stress_num);
                            entity.setTone_num(tone_num);
                            entity.setTxt(txt);
                            list.add(entity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure throws away the partial list and returns null, unlike the result
            // parsers, which keep what they built.
            AppLog.logError("HwDataUtils", "解析异常-----------------------》" + e.toString());
            return null;
        }
        return list;
    }

    /**
     * Reads the word_list array and copies each known key when it is present, leaving absent keys
     * unset on the entity. Without word_list, the list is empty. Any exception, including a
     * malformed array entry, returns null.
     */
    private static ArrayList<CommonHwEntity> parseWordList(String text) {
        ArrayList<CommonHwEntity> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("word_list")) {
                String word_list = json.getString("word_list");
                JSONArray tempArray = new JSONArray(word_list);
                if (tempArray.length() > 0) {
                    for (int i = 0; i < tempArray.length(); i++) {
                        JSONObject jsEntity = tempArray.getJSONObject(i);
                        CommonHwEntity entity = new CommonHwEntity();

                        if (jsEntity.has("id")) {
                            entity.setId(jsEntity.getString("id"));
                        }
                        if (jsEntity.has("text")) {
                            entity.setText(jsEntity.getString("text"));
                        }

                        if (jsEntity.has("realtext")) {
                            entity.setRealText(jsEntity.getString("realtext"));
                        }

                        if (jsEntity.has("translation")) {
                            entity.setTranslation(jsEntity.getString("translation"));
                        }

                        if (jsEntity.has("word_type")) {
                            entity.setWord_type(jsEntity.getString("word_type"));
                        }

                        if (jsEntity.has("audio")) {
                            entity.setAudio(jsEntity.getString("audio"));
                        }

                        // duration fills both record_duration and keep, and keep is the field
                        // parseCommonEntityScores reads as a bean's duration.
                        if (jsEntity.has("duration")) {
                            entity.setRecord_duration(jsEntity.getString("duration"));
                            entity.setKeep(jsEntity.getString("duration"));
                        }

                        if (jsEntity.has("phonetic")) {
                            entity.setPhonetic(jsEntity.getString("phonetic"));
                        }

                        if (jsEntity.has("pic")) {
                            entity.setPic(jsEntity.getString("pic"));
                        }

                        if (jsEntity.has("sentence")) {
                            entity.setSentence(jsEntity.getString("sentence"));
                        }

                        if (jsEntity.has("sentence_exp")) {
                            entity.setSentence_exp(jsEntity.getString("sentence_exp"));
                        }

                        list.add(entity);
                    }
                }
            }

        } catch (Exception e) {
            return null;
        }

        return list;
    }

    /**
     * ##################################  source解析 结束  ###########################################
     */

    static class RoleSlot {
        /**
         * 0 means the role has not yet appeared in a sentence. parseSentenceList sets a value from
         * 1 to 5 when the role is first seen.
         */
        private int resourceId;

        private String role;

        public RoleSlot(int resourceId, String role) {
            this.resourceId = resourceId;
            this.role = role;
        }

        public int getResourceId() {
            return resourceId;
        }

        public String getRole() {
            return role;
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }
    }


    /**
     * Gives the display label for each of the nine supported types, and "" for anything else,
     * including the -1 that typeForCode returns for unknown codes.
     */
    public static String typeName(int type) {
        switch (type) {
            case 101:
                return "读记词语";
            case 102:
                return "课文跟读";
            case 103:
                return "对话跟读";
            case 106:
                return "段落朗读";
            case 114:
                return "口头回答问题";
            case 116:
                return "找读目标语";
            case 117:
                return "按要求说句子";
            case 118:
                return "仿示例说句子";
            case 119:
                return "读记目标语";
        }
        return "";
    }



    /**
     * Delegates to HwJsonParser.getJsonString with the same two arguments.
     */
    public static String getValue(String jsonStr, String keyStr) { return HwJsonParser.getJsonString(jsonStr, keyStr); }

    /**
     * A second entry point with the same behaviour as parseScoresByType.
     */
    public static List<WiseAsResultBean> scoreResultsByType(String answer, int code) { return parseScoresByType(answer, code); }
}
