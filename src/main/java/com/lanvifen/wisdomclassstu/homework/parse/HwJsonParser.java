/*
 * Parses homework JSON payloads into entity beans, mostly by handing the raw text or a nested
 * field to JsonParser and then post-processing the result. The find-list path filters correct
 * texts and splits multi-line texts through HwTextUtils. The paragraph path merges sentences into
 * paragraphs by id groups, and the speak path copies title data onto matching questions. Most
 * methods catch every exception and return null, an empty list or an empty string instead of
 * throwing.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.util.Log;

import common.utils.json.parser.JsonParser;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListTextBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestonBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakTitleBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ParagraphListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ParagraphSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentenceListBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class HwJsonParser
{
    public static HwFindListBean parseFindList(String json)
    {
        HwFindListBean bean = null;
        try
        {
            // Any failure, including a missing list, makes the whole call return null, even after
            // some items have already been modified.
            bean = JsonParser.fromJson(json, HwFindBean.class).getList();
            for (HwFindListListBean item : bean.getList())
            {
                ArrayList<HwFindListTextBean> availableTexts = new ArrayList<>();
                ArrayList<HwFindListTextBean> texts = item.getText();
                int textCount = texts.size();
                String itemId = item.getId();
                // Only texts flagged "1" are copied into the available list, and each is stamped
                // with its parent item's id and audio.
                for (int j = 0; j < textCount; j++)
                {
                    HwFindListTextBean textBean = texts.get(j);
                    if ("1".equals(textBean.getIs_true()))
                    {
                        textBean.setMainId(itemId);
                        textBean.setAudio(item.getAudio());
                        availableTexts.add(textBean);
                    }
                }
                item.setAvilable_text(availableTexts);
                // Runs after the filtering loop, so the available list holds the original beans;
                // flagged beans also pass through the split unchanged as the same objects.
                ArrayList<HwFindListTextBean> splitTexts = HwTextUtils.splitTextBeans(texts);
                item.setText(splitTexts);
            }
            return bean;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static HwReadEntity parseReadResult(String readResult)
    {
        HwReadEntity bean = null;
        try
        {
            // The raw input is logged at error level on every call.
            Log.e("JsonParseUtil", "getHwReadResult: " + readResult);
            JSONObject jsonObj = new JSONObject(readResult);
            if (jsonObj.has("text"))
            {
                // The "text" field holds a JSON string, which is parsed again as its own document.
                bean = JsonParser.fromJson(jsonObj.getString("text"), HwReadEntity.class);
            }
            else
            {
                Log.e("JsonParseUtil", "getHwReadResult: no text");
            }
        }
        catch (Exception e)
        {
            AppLog.logError("解析异常", "解析异常-----------------------》" + e.toString());
        }
        // Null when "text" is missing or parsing fails.
        return bean;
    }

    public static TargetSentenceBean parseTargetSentence(String jsonString)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            TargetSentenceBean bean = null;
            // Without a "list" key the result is null.
            if (jsonObj.has("list"))
            {
                //解析list
                bean = JsonParser.fromJson(jsonObj.getString("list"), TargetSentenceBean.class);
                // An empty list may mean "list" was an object wrapping the real array, so it is
                // re-read as an object and its inner "list" array is used. If "list" was an empty
                // array, the JSONObject constructor throws and the method returns null.
                if (bean.getList().size() == 0)
                {
                    //list可能是JSONArray或JSONObject
                    JSONObject listObj = new JSONObject(jsonObj.getString("list"));
                    if (listObj.has("list"))
                    {
                        //list是JSONObject，在JSONObject中找到存取数据的JSONArray
                        bean.setList(JsonParser.fromJsonList(listObj.getString("list"), TargetSentenceListBean.class));
                    }
                }
            }
            return bean;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<ParagraphSentenceBean> parseParagraphSentences(String jsonString)
    {
        ArrayList<ParagraphSentenceBean> tempResultSentences = new ArrayList<>();
        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            String jsonArrStr = "";
            if (jsonObj.has("list"))
            {
                jsonArrStr = jsonObj.getString("list");
            }
            // Checked after "list", so "text" wins when both keys are present.
            if (jsonObj.has("text"))
            {
                jsonArrStr = jsonObj.getString("text");
            }
            if (jsonArrStr != null && !jsonArrStr.equals(""))
            {
                ParagraphListBean bean = JsonParser.fromJson(jsonArrStr, ParagraphListBean.class);
                ArrayList para_rel = bean.getPara_rel();
                ArrayList<ParagraphSentenceBean> temps = bean.getSentence();
                // Each para_rel entry is a group of sentence ids that forms one paragraph. For
                // example, ids ["1","2"] with texts "Hi." and " There." yield one bean with id
                // "1", text "Hi. There." and real text "Hi. There. ".
                for (int i = 0; i < para_rel.size(); i++)
                {
                    // The cast needs JsonParser to have produced String arrays for para_rel;
                    // anything else throws and empties the result.
                    String[] ids = (String[]) para_rel.get(i);
                    StringBuilder pharseText = new StringBuilder("");
                    StringBuilder readtText = new StringBuilder("");
                    StringBuilder pharseId = new StringBuilder("");
                    ParagraphSentenceBean temp0 = new ParagraphSentenceBean();
                    for (int j = 0; j < ids.length; j++)
                    {
                        String idStr = ids[j];
                        for (int k = 0; k < temps.size(); k++)
                        {
                            ParagraphSentenceBean temp = temps.get(k);
                            // Every matching sentence is appended, so a duplicated id contributes
                            // twice.
                            if (idStr.equals(temp.getId()))
                            {
                                pharseText.append(temp.getText());
                                readtText.append(temp.getReal_txt().trim() + " ");
                                if (j == 0)
                                {
                                    pharseId.append(temp.getId());
                                    // The first sentence's own bean becomes the merged paragraph
                                    // and is mutated in place.
                                    temp0 = temp;
                                }
                                // The paragraph is added only when the group's last id matches a
                                // sentence; if it matches none, the group is dropped.
                                if (j == ids.length - 1)
                                {
                                    temp0.setId(pharseId.toString());
                                    temp0.setText(pharseText.toString());
                                    temp0.setReal_txt(readtText.toString());
                                    tempResultSentences.add(temp0);
                                }
                            }
                        }
                    }
                }
            }
            return tempResultSentences;
        }
        catch (Exception e)
        {
            // Any parse error discards the partial results.
            tempResultSentences = new ArrayList<>();
            return tempResultSentences;
        }

    }

    public static HwSpeakBean parseSpeakBean(String jsonStr)
    {
        HwSpeakBean bean = null;
        ArrayList<HwSpeakTitleBean> titleBeans = new ArrayList<>();
        ArrayList<HwSpeakQuestonBean> questionBeans = new ArrayList<>();
        try
        {
            bean = JsonParser.fromJson(jsonStr, HwSpeakBean.class);
            HwSpeakListBean listBean = bean.getList();
            titleBeans = listBean.getTitle();
            questionBeans = listBean.getQuestion();
            if (titleBeans != null && questionBeans != null)
            {
                int titleLen = titleBeans.size();
                int questionLen = questionBeans.size();
                // Pairs every title with every question. A question whose pid equals the title id
                // receives the title's stem, stem audio and question audio, plus a normalized
                // answer, so "Good Morning" becomes "goodmorning".
                for (int i = 0; i < titleLen; i++)
                {
                    for (int j = 0; j < questionLen; j++)
                    {
                        if (questionBeans.get(j).getPid().equals(titleBeans.get(i).getId()))
                        {
                            String answer = questionBeans.get(j).getAnswer();
                            answer = HwTextUtils.normalizeText(answer);
                            HwSpeakQuestonBean question = questionBeans.get(j);
                            HwSpeakTitleBean title = titleBeans.get(i);
                            question.setStem(title.getStem());
                            question.setStem_audio(title.getStem_audio());
                            question.setQuestion_audio(title.getQuestion_audio());
                            question.setMatch_answer(answer);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception, such as a null pid, ends matching early, but the bean already parsed
            // is still returned, possibly only partly filled.
            titleBeans = new ArrayList<>();
        }
        return bean;
    }

    public static String getJsonString(String jsonStr, String keyStr)
    {
        String value = "";
        try
        {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has(keyStr))
            {
                value = jsonObj.getString(keyStr);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Empty when the JSON is invalid or the key is absent.
        return value;
    }

    public static ArrayList<com.lanvifen.wisdomclassstu.migrate.entity.CommonHwEntity> parseEntities(String json, int type) {
        return WisdomResultParser.parseByType(json, type);
    }

    public static String getString(String jsonStr, String keyStr) { return getJsonString(jsonStr, keyStr); }
}
