/*
 * An Android activity that runs a sentence-by-sentence read-aloud exercise. Once permissions are
 * granted, it reads the work JSON from the intent and parses the sentences and audio into an
 * HwReadEntity. It converts them for a ReadingHost template and shows the template's fragment
 * after the user picks follow or read mode. When the template sends a SUBMIT event, the parsed
 * sentences are paired by index with the user's scored answers, serialized and posted with the rid
 * and method. The lateinit fields are set only in onPermissionGranted, so showQuitWarning,
 * pickUpWork and submitAnswers depend on it having run first.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.readsentence

import android.os.Bundle
import common.utils.json.parser.JsonParser
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.works.BaseWorkAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadEntity
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadSentenceBean
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity
import com.lanvifen.wisdomclassstu.models.beans.SubmitResult
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.ChooseModeDialog
import app.resource.WorkManager
import work.event.EventType
import work.event.WorkEvent
import work.event.WorkEventListener
import work.model.ReadSentenceEntity
import work.model.ReadSentenceItem
import work.model.UserAnswer
import work.model.WorkInfo
import app.reading.ReadingHost
import app.reading.ReadingStrategy
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class ReadSentenceAct : BaseWorkAct() {
    private lateinit var template: ReadingHost
    private lateinit var hwTextBean: HwReadEntity
    private lateinit var submitRid: String
    private lateinit var submitMethod: String

    /**
     * Every field is read with getString, so a missing key throws JSONException, which is only
     * printed; for example, if the third sentence lacks "translation", the sentence list, audio
     * and id are never assigned and the entity keeps HwReadEntity's own defaults.
     */
    private fun parseReadEntity(json: String): HwReadEntity {
        DebugLog.logError(json)
        val hwReadEntity = HwReadEntity()
        try {
            val jsonObject = JSONObject(json)
            val jsonArray = jsonObject.getJSONArray("sentence")
            val hwReadSentences: ArrayList<HwReadSentenceBean> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                val hwReadSentenceBean = HwReadSentenceBean()
                hwReadSentenceBean.id = jsonArray.getJSONObject(i).getString("id")
                hwReadSentenceBean.article_id =
                    jsonArray.getJSONObject(i).getString("article_id")
                hwReadSentenceBean.setStart(jsonArray.getJSONObject(i).getString("start"))
                hwReadSentenceBean.setDuration(
                    jsonArray.getJSONObject(i).getString("duration"))
                hwReadSentenceBean.text = jsonArray.getJSONObject(i).getString("realTxt")
                hwReadSentenceBean.translation =
                    jsonArray.getJSONObject(i).getString("translation")
                hwReadSentences.add(hwReadSentenceBean)
            }
            hwReadEntity.sentence = hwReadSentences
            // Audio and id are read only after the whole sentence loop succeeds.
            hwReadEntity.audio = jsonObject.getString("audio")
            hwReadEntity.id = jsonObject.getString("id")
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        return hwReadEntity
    }

    /**
     * Builds one submit entry per parsed sentence in order, then fills entry i with the recording
     * and scores of content[i]; content having more items than there are sentences throws
     * IndexOutOfBoundsException, while fewer items leave the trailing entries without recording
     * data.
     */
    private fun submitAnswers(data: UserAnswer) {
        val hwFinishSubmit = mutableListOf<HwFinishSubmitEntity>().apply answerList@{
            hwTextBean.sentence.apply {
                size
                data.content.size
            }.forEach {
                add(
                    HwFinishSubmitEntity().apply {
                        id = it.id
                        text = it.text
                        realText = it.real_txt
                        role = it.role
                        duration = it.duration
                        record_duration = it.record_duration
                        start = it.start
                    }
                )
            }
            repeat(data.content.size) {
                data.content[it].apply {
                    // Every answer item must be a UserAnswerItem, or reading it throws.
                    answer.let { quesAns ->
                        this@answerList[it].also { entry ->
                            entry.record_id = quesAns.recordId
                            entry.audio = quesAns.audioUrl
                            // Scores are sent as strings, e.g. a score of 85 becomes "85".
                            entry.score = quesAns.score.toString()
                            entry.fluency = quesAns.scoreFluency.toString()
                            entry.accuracy = quesAns.scorePronunciation.toString()
                            entry.integrity = quesAns.scoreIntegrity.toString()
                        }
                    }
                }
            }
        }
        // The whole answer list travels as one JSON string in the "ans" form field.
        val ans = JsonParser.toJson(hwFinishSubmit)
        val map = hashMapOf<String, String>().apply {
            put("rid", submitRid)
            put("method", submitMethod)
            // Pause is always reported as "0", and duration comes from the template's UserAnswer.
            put("pause", "0")
            put("duration", data.duration.toString())
            put("ans", ans)
        }
        // The success callback parses the response and routes onward, while the failure callback
        // only shows a toast, so the user has to submit again.
        HttpRequestApi.factory.create().post(
            ApiUrls.submitUrl(),
            map,
            { result ->
                val submitResult = Gson().fromJson(result, SubmitResult::class.java)
                EventTrackerFactory.create().trackEventWithJson(
                    EkwWisdomStuApp.getInstance().applicationContext,
                    "【提交习题】-状态-习题资源",
                    {
                        put("课堂类型", LanManager.TeachTypeProvider.getTeachType())
                        put("习题类型", "翼课习题")
                    }
                )
                // Picked-up work goes to the share-rank page; otherwise a rank below 11 is
                // announced (result 3 shows the third-submitter toast, result 11 shows none)
                // before the analysis page opens.
                if (pickedUp) openShareRank(submitRid, currentStep, false) else {
                    if (submitResult.result < 11)
                        showToast(this, "你是第${submitResult.result}个提交的")
                    openAsParsePage(submitRid, currentStep, "段落朗读", false)
                }
            },
            { _: Int, _: String ->
                showToast(this, "提交失败，请稍后重试")
            })
    }

    /**
     * After the template reports it is finished, no quit warning is shown at all.
     */
    override fun showQuitWarning() {
        if (!template.isFinished()) {
            super.showQuitWarning()
        }
    }

    override fun pauseHw() {

    }

    /**
     * Only sets up the layout and tracking here; the work data is loaded later in
     * onPermissionGranted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_work_container)
        hwType = 106
        EventTrackerFactory.create().trackEventWithJson(
            this,
            "【接收习题】-页面-习题资源",
            {
                put("课堂类型", LanManager.TeachTypeProvider.getTeachType())
                put("习题类型", "翼课习题")
            }
        )
    }

    /**
     * Everything that needs the work data starts here, so the lateinit fields are only usable
     * after this callback.
     */
    override fun onPermissionGranted() {
        /* get json, rid and set submit method */
        val json = intent.getStringExtra("json")
        val workEntity = JsonParser.fromJson(json, WisdomWorkEntity::class.java)
        // Submit method is fixed to "as" for this exercise.
        submitMethod = "as"
        submitRid = workEntity._rid
        // The same JSON is read twice, once through WisdomWorkEntity for the rid and once by hand
        // for the sentences.
        hwTextBean = parseReadEntity(json)
        /* prepare original data */
        val sentences = mutableListOf<ReadSentenceItem>()
        hwTextBean.sentence.forEach {
            sentences.add(
                ReadSentenceItem(
                    it.start, it.duration, it.text, it.translation, it.id
                )
            )
        }
        /* create work data model */
        val readSentence = ReadSentenceEntity(
            hwTextBean.id,
            WorkInfo("段落朗读", false, 1),
            hwTextBean.audio,
            sentences
        )
        /* pass data to work template and initialize it */
        template = WorkManager.readSentence(this, readSentence)
        // Registered before the fragment is shown so a SUBMIT from the template always reaches
        // submitAnswers.
        template.setConfig(object : WorkEventListener {
            // Every event type returns true, but only SUBMIT does any work.
            override fun handleEvent(event: WorkEvent) = when (event.type) {
                EventType.SUBMIT -> {
                    submitAnswers(event.data as UserAnswer)
                    true
                }
                else -> {
                    true
                }
            }
        })
        /* let the user choose the reading strategy, then display work fragment */
        val dialog = ChooseModeDialog(this) {
            // Any mode value other than "HW_MODE_FOLLOW", including an unexpected one, selects the
            // read strategy.
            if (it == "HW_MODE_FOLLOW") {
                template.setStrategy(ReadingStrategy.factory.followStrategy())
            } else {
                template.setStrategy(ReadingStrategy.factory.readStrategy())
            }
            // The fragment is attached only after a strategy is set, so the template never appears
            // without one.
            replaceFragment(R.id.layout_common_work_container, template.getFragment(), false)
        }
        dialog.show()
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
        // The arguments are ignored; this only starts the template and needs onPermissionGranted
        // to have created it.
        template.start()
    }
}
