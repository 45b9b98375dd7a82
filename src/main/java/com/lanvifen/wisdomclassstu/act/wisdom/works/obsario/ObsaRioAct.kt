/*
 * Shows a spoken-sentence exercise and submits the student's recorded answers. onPermissionGranted
 * reads the work JSON from the intent, parses its sentences into an ObsaRioCntBean and builds a
 * ReadingHost fragment from them. A SUBMIT event from that fragment goes to submitAnswers, which
 * joins the parsed sentence data with the recorded scores by position, posts them and then opens a
 * result page. onPermissionGranted must run before pickUpWork or submitAnswers, because it sets
 * template, submitRid and submitMethod.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.obsario

import android.os.Bundle
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.works.BaseWorkAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity
import com.lanvifen.wisdomclassstu.models.beans.ObsaRioCntBean
import com.lanvifen.wisdomclassstu.models.beans.ObsaRioCntItemBean
import com.lanvifen.wisdomclassstu.models.beans.SubmitResult
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast
import com.google.gson.Gson
import common.utils.json.parser.JsonParser
import app.reading.ReadingHost
import app.resource.WorkManager
import work.event.EventType
import work.event.WorkEvent
import work.event.WorkEventListener
import work.model.ObsaRioEntity
import work.model.ObsaRioItem
import work.model.UserAnswer
import work.model.WorkInfo
import org.json.JSONObject

class ObsaRioAct : BaseWorkAct() {

    /**
     * Set only in onPermissionGranted with a non-empty "json" extra; until then pickUpWork would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var template: ReadingHost

    private lateinit var submitMethod: String
    private lateinit var submitRid: String

    /**
     * Every field read here uses getX rather than optX, so a missing key or a value of the wrong
     * type throws JSONException and aborts the page setup.
     */
    private fun parseQuestions(data: String): ObsaRioCntBean {
        val root = JSONObject(data)
        val question = root.getJSONObject("ques_item")
            .getJSONObject("data").getJSONObject("question")
        val sentences = ArrayList<ObsaRioCntItemBean>()
        // Each sentence entry overwrites this, so the bean keeps the audio of the last entry
        // visited.
        var audio = ""
        question.keys().forEach {
            audio = question.getJSONObject(it).getString("audio")
            val id = question.getJSONObject(it).getString("id")
            val questionText = question.getJSONObject(it).getJSONArray("ask")
                .getJSONObject(0).getString("content")
            val answerText = question.getJSONObject(it).getString("realTxt")
            // starts and duration must be integer strings: "1.5" throws NumberFormatException
            // through toInt.
            val audioStart = question.getJSONObject(it)
                .getJSONObject("analyz").getString("starts").toInt()
            val audioDuration = question.getJSONObject(it)
                .getJSONObject("analyz").getString("duration").toInt()
            // Parsed as a float and truncated, so "3.7" becomes 3.
            val recordDuration = question.getJSONObject(it).getJSONObject("analyz")
                .getString("record_duration").toFloat().toInt()
            val words = ArrayList<String>()
            // Collects the first content text of each entry in "items", in array order.
            for (i in 0 until question.getJSONObject(it).getJSONArray("items").length()) {
                words.add(question.getJSONObject(it).getJSONArray("items").getJSONObject(i)
                    .getJSONArray("content").getJSONObject(0).getString("content"))
            }
            sentences.add(ObsaRioCntItemBean(id, questionText, answerText, words,audioStart,audioDuration,recordDuration))
        }
        return ObsaRioCntBean(audio, sentences)
    }

    private fun submitAnswers(ua: UserAnswer,contentBean: ObsaRioCntBean){
        DebugLog.log("$ua")
        // Builds one entry per parsed sentence, in the same order as contentBean.content.
        val submit = ArrayList<HwFinishSubmitEntity>()
        contentBean.content.forEach {
            val entity = HwFinishSubmitEntity()
            entity.id = it.id
            entity.text = it.answerText
            entity.realText = it.answerText
            entity.duration = it.audioDuration
            entity.record_duration = it.recordDuration
            entity.start = it.audioStart
            submit.add(entity)
        }
        (0 until ua.content.size).forEach {
            // Each entry must be a UserAnswerItem or reading it throws.
            val ans = ua.content[it].answer
            val entity = submit[it]
            entity.record_id = ans.recordId
            entity.audio = ans.audioUrl
            // The scores are sent as strings: 85 becomes "85".
            entity.score = ans.score.toString()
            entity.fluency = ans.scoreFluency.toString()
            entity.accuracy = ans.scorePronunciation.toString()
            entity.integrity = ans.scoreIntegrity.toString()
        }
        val ansJson = JsonParser.toJson(submit)
        // rid and method come from onPermissionGranted; duration is the total answering time
        // reported by the fragment.
        val params = hashMapOf(
            "rid" to submitRid,
            "method" to submitMethod,
            "pause" to "0",
            "duration" to ua.duration.toString(),
            "ans" to ansJson
        )
        HttpRequestApi.factory.getInstance().post(
            ApiUrls.submitUrl(),
            params, { it ->
                DebugLog.log(it)
                val bean = Gson().fromJson(it, SubmitResult::class.java)
                val tracker = EventTrackerFactory.create()
                tracker.trackEventWithJson(
                    EkwWisdomStuApp.getInstance().applicationContext,
                    "【提交习题】-状态-习题资源",
                    SubmitLogParamsFiller::putLogParams
                )
                // When the work was picked up, the share rank opens and no toast is shown.
                if (pickedUp) {
                    openShareRank(submitRid, hwType, false)
                } else {
                    // A result of 3 shows a toast saying this was the 3rd submission. Results of
                    // 11 and above show no toast.
                    if (bean.result < 11) {
                        showToast(this, "你是第${bean.result}个提交的")
                    }
                    openAsParsePage(submitRid, hwType, "仿示例说句子", false)
                }
            }, { _, _ ->
                showToast(this, "提交失败，请稍后重试")
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_work_container)
        // Set here, before any submit, because submitAnswers passes it to the result pages it
        // opens.
        hwType = 118
        val tracker = EventTrackerFactory.create()
        tracker.trackEventWithJson(
            this,
            "【接收习题】-页面-习题资源",
            LogParamsFiller::putLogParams
        )
    }

    override fun onPermissionGranted() {
        val json = intent.getStringExtra("json") ?: ""
        // With a missing or empty extra, nothing is built and the container stays empty.
        if (json != "") {
            val workEntity = JsonParser.fromJson(json,WisdomWorkEntity::class.java)
            submitMethod = "as"
            submitRid = workEntity.get_rid()
            val contentBean = parseQuestions(json)

            val items = ArrayList<ObsaRioItem>()
            contentBean.content.forEach {
                items.add(ObsaRioItem(it.questionText, it.answerText, it.choiceList,
                    it.audioStart,it.audioDuration,it.id))
            }

            // The WorkInfo title matches the title passed to openAsParsePage after a successful
            // submit.
            val entity = ObsaRioEntity("009",items,contentBean.audio,
                    WorkInfo("仿示例说句子",false,1))
            template = WorkManager.obsaRio(this, entity)
            template.setConfig(object : WorkEventListener {
                override fun handleEvent(e: WorkEvent): Boolean {
                    // Only SUBMIT is acted on. Every event is reported as handled by returning
                    // true.
                    when (e.type) {
                        EventType.SUBMIT -> {
                            //提交作业
                            val ua = e.data as UserAnswer
                            submitAnswers(ua,contentBean)
                        }
                        else -> {}
                    }
                    return true
                }
            })
            // The fragment is added once the listener is set, so a submit from the fragment always
            // reaches submitAnswers.
            replaceFragment(R.id.layout_common_work_container, template.getFragment(), false)
        }
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
        // Needs onPermissionGranted to have built template first.
        template.start()
    }

    override fun pauseHw() {
        //暂不实现
    }

    /**
     * Adds the class-status label and the exercise-type label to the event recorded when the page
     * opens.
     */
    private object LogParamsFiller {

        @JvmStatic
        fun putLogParams(json: JSONObject) {
            json.put("课堂类型", LanManager.getStatusLabel())
            json.put("习题类型","晨星习题")
        }
    }

    /**
     * Fills the same two keys as LogParamsFiller, for the event recorded after a successful
     * submit.
     */
    private object SubmitLogParamsFiller{
        @JvmStatic
        fun putLogParams(json: JSONObject) {
            json.put("课堂类型", LanManager.getStatusLabel())
            json.put("习题类型","晨星习题")
        }
    }

}
