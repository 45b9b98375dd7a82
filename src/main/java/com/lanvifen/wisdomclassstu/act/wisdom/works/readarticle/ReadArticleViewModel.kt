/*
 * Runs a read-along exercise in which the sentences parsed from an intent's JSON are handled one
 * at a time and all answers are submitted after the last one. loadFromIntent fills sentenceList,
 * currentPosition, answerList and savedList, and start(mode) then begins a countdown. When the
 * countdown ends, the current sentence either plays its lead audio and is then recorded (FOLLOW),
 * or is recorded directly (SPEED). Each scored recording moves the position on, until
 * advanceSentence finds the last index and posts the answers. All delayed steps go through one
 * Handler, so onPause can clear them, and onResume restarts the countdown at the current sentence.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import com.lanvifen.engine.RecordEngineFactory
import com.lanvifen.engine.RecordResult
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.works.WorkViewModel
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadSentenceBean
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.AudioPlayer
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.VoiceRecorder
import com.lanvifen.wisdomclassstu.util.showToast
import common.utils.json.parser.JsonParser

class ReadArticleViewModel : WorkViewModel() {
    /**
     * Both are lateinit and assigned only in loadFromIntent, so submitAnswers must not run before
     * it.
     */
    private lateinit var submitMethod: String
    private lateinit var submitRid: String
    /**
     * Read from the intent's "type" extra, defaulting to 0, and used in both the saved-result key
     * and the result bundle.
     */
    private var type: Int = 0
    val titleText: ObservableField<String> = ObservableField()
    val scoring: ObservableBoolean = ObservableBoolean()
    val statusText = ObservableField<String>()
    /**
     * Decides whether each sentence is preceded by its lead audio (FOLLOW) or is recorded straight
     * away (SPEED).
     */
    private var mode: PlayMode = PlayMode.SPEED
    /**
     * Set only by start(mode); onPause does nothing until it is true.
     */
    private var started = false

    val sentenceList = MutableLiveData<ArrayList<HwReadSentenceBean>>()
    /**
     * One index shared by sentenceList, answerList and savedList, which all hold the sentences in
     * the same order because initAnswers builds them from the same list.
     */
    val currentPosition = MutableLiveData<Int>()

    val countdown = MutableLiveData<Int>()
    private var timer: CountDownTimer? = null

    /**
     * The no-argument Handler posts to the looper of the thread that creates the view model, and
     * every delayed step goes through it, so removeCallbacksAndMessages(null) cancels them all at
     * once.
     */
    private val handler = Handler()

    /**
     * Set to -1 when playback starts, -2 when it finishes, fails or is stopped, and otherwise to
     * the progress the player reports.
     */
    val playProgress = MutableLiveData<Float>()
    val recordVolume = MutableLiveData<Float>()
    val recordResult = MutableLiveData<RecordResult>()

    val submitEnabled = ObservableBoolean()
    val resultBundle = MutableLiveData<Bundle>()
    val paused = MutableLiveData<Boolean>()
    val submitting = MutableLiveData<Boolean>()

    /**
     * One submit entry per sentence, filled with scores as results arrive and serialized as the
     * "ans" parameter.
     */
    private val answerList: ArrayList<HwFinishSubmitEntity> = ArrayList()
    /**
     * addAll stores the same bean references that sentenceList holds, so setting recordResult here
     * also updates the beans in sentenceList; the list is saved as JSON after a successful submit.
     */
    private val savedList = ArrayList<HwReadSentenceBean>()

    enum class PlayMode {
        FOLLOW, SPEED
    }

    /**
     * With three sentences, positions 1 and 2 are reached in turn, and at 2 the check 2 < 2 fails,
     * so the answers are submitted. If sentenceList is null, the bound is 0. Before the next
     * sentence starts there is a 250 ms gap.
     */
    private fun advanceSentence() {
        if (currentPosition.value!! < (sentenceList.value?.size?.minus(1) ?: 0)) {
            currentPosition.value = currentPosition.value!! + 1
            handler.postDelayed({
                if (mode == PlayMode.SPEED) {
                    startRecording(sentenceList.value!![currentPosition.value!!])
                } else {
                    playSentence(sentenceList.value!![currentPosition.value!!])
                }
            }, 250)
        } else {
            // all sentences done, submit answers
            submitAnswers()
        }
    }

    /**
     * Copies each sentence's text, timing and role into a new submit entry and appends it. The
     * list is not cleared first, so the entries match sentence indexes only if this runs once.
     */
    private fun initAnswers(sentenceList: ArrayList<HwReadSentenceBean>) {
        sentenceList.forEach {
            val entry = HwFinishSubmitEntity()
            entry.id = it.id
            entry.text = it.text
            entry.realText = it.real_txt
            entry.role = it.role
            entry.duration = it.duration
            entry.record_duration = it.record_duration
            entry.start = it.start
            answerList.add(entry)
        }
        savedList.addAll(sentenceList)
    }

    /**
     * Plays only the part of the audio that starts at entity.start and lasts entity.duration. Both
     * the finish and the error paths start recording after 200 ms, so a failed lead audio does not
     * halt the exercise.
     */
    private fun playSentence(entity: HwReadSentenceBean) {
        DebugLog.logInfo("asdfg play duration = ${entity.start}/${entity.duration}")
        audioPlayer().startPlayback(
            LanManager.instance.rewriteIfLan(entity.audio),
            entity.start,
            entity.duration,
            object : AudioPlayer.PlayerCallback {
                override fun onError(code: Int, e: Exception) {
                    DebugLog.logInfo("领读音频播放失败：status=$code, error=${e.message}")
                    playProgress.value = -2f
                    handler.postDelayed({
                        recordSentence(entity)
                    }, 200)
                }

                override fun onProgress(progress: Float) {
                    playProgress.value = progress
                }

                override fun onDuration(duration: Int) {

                }

                override fun onFinish() {
                    DebugLog.logInfo("asdfg, play finish ++ ")
                    playProgress.value = -2f
                    handler.postDelayed({
                        recordSentence(entity)
                    }, 200)
                }

                override fun onStart() {
                    playProgress.value = -1f
                }
            })
    }

    private fun recordSentence(entity: HwReadSentenceBean) {
        startRecording(entity)
    }

    /**
     * Sets the recorder listener for this sentence and loads the ding sound. After 200 ms it
     * records for the sentence's duration, using its text as the reference and an id built from
     * its id.
     */
    private fun startRecording(readSentenceBean: HwReadSentenceBean) {
        voiceRecorder().setListener(object : VoiceRecorder.RecordListener {
            override fun onProgress(progress: Float, duration: Int) {
                recordVolume.value = progress
            }

            // The title and scoring state are reset before the isStopped check. The step after the
            // check is posted even when result is null, so an unscored sentence still advances.
            override fun onResult2(
                result: RecordResult?,
                path: String?,
                audio: String?,
                duration: String?,
                size: Int
            ) {
                titleText.set("课文跟读")
                scoring.set(false)
                recordVolume.value = -2f
                if (isStopped()) return
                DebugLog.logInfo("record finish: path=$path")
                if (result != null) {
                    recordResult.value = result
                    val entry = answerList[currentPosition.value!!]
                    entry.record_id = result.id
                    entry.audio = result.audioUrl
                    entry.score = result.score.toString()
                    entry.fluency = result.fluency.toString()
                    entry.accuracy = result.pronunciation.toString()
                    entry.integrity = result.integrity.toString()
                    answerList[currentPosition.value!!] = entry

                    // Setting the result on the saved bean also updates the same bean shown
                    // through sentenceList.
                    val saved = savedList[currentPosition.value!!]
                    saved.recordResult = result
                }
                handler.postDelayed({ advanceSentence() }, 500)
            }

            // Writes the same fields as onResult2 but does not advance, so whichever of the two
            // callbacks runs later leaves its values in the entry.
            override fun onUploadFinished2(result: RecordResult) {
                val entry = answerList[currentPosition.value!!]
                entry.record_id = result.id
                entry.audio = result.audioUrl
                entry.score = result.score.toString()
                entry.fluency = result.fluency.toString()
                entry.accuracy = result.pronunciation.toString()
                entry.integrity = result.integrity.toString()
                answerList[currentPosition.value!!] = entry

                val saved = savedList[currentPosition.value!!]
                saved.recordResult = result
            }

            override fun onRecordFinished() {
                titleText.set("评分中")
                scoring.set(true)
            }

            // Only shows a toast and resets the volume. It posts no advanceSentence, so moving on
            // depends on onResult2.
            override fun onError(
                errorMsg: String?,
                errCode: Int,
                enType: RecordEngineFactory.RecordEngineType?,
                recordError: Int
            ) {
                showToast(EkwWisdomStuApp.getInstance(), errorMsg ?: "录音失败：未知错误")
                recordVolume.value = -2f
            }
        })
        soundPlayer().load(EkwWisdomStuApp.getInstance().applicationContext, R.raw.ding)
        handler.postDelayed({
            voiceRecorder().startRecording(
                readSentenceBean.duration.toLong(),
                readSentenceBean.text,
                buildRid(readSentenceBean.id),
                0,
                6
            )
        }, 200)
    }

    /**
     * onTick fires at 3400, 2400 and 1400 ms remaining, which integer-divides to 3, 2 and 1. The
     * final 400 ms is shorter than the interval, so onFinish follows with no further tick. The
     * extra 400 ms lets the display start at 3. The sentence chosen on finish is the one at
     * currentPosition, which lets a resume restart that sentence.
     */
    private fun startCountdown() {
        countdown.value = 3
        timer = object : CountDownTimer(3400, 1000) {
            override fun onFinish() {
                countdown.value = 0
                val sentence = sentenceList.value!![currentPosition.value!!]
                if (mode == PlayMode.FOLLOW) {
                    playSentence(sentence)
                } else {
                    startRecording(sentence)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                countdown.value = millisUntilFinished.toInt() / 1000
            }

        }
        timer?.start()
    }

    /**
     * While the lead audio is loading or playing, it is cut short and recording follows after 200
     * ms. During recording, forceFinish ends it early. In any other state the call does nothing.
     */
    fun toggleRecording() {
        if (audioPlayer().isPlaying() || audioPlayer().isLoading()) {
            audioPlayer().stop()
            playProgress.value = -2f
            // skip the rest of the lead audio and record the current sentence
            sentenceList.value?.get(currentPosition.value!!)?.let {
                handler.postDelayed({ recordSentence(it) }, 200)
            }
        } else if (voiceRecorder().isRecording()) {
            // 录音中：立即停止录音并评测
            voiceRecorder().forceFinish()
        }
    }

    /**
     * "pause" is always sent as "0", and duration() comes from the base class. The answers are
     * kept after a failure, so retrySubmit can send them again.
     */
    fun submitAnswers() {
        submitting.value = true
        val ans = JsonParser.toJson(answerList)
        val params = hashMapOf(
            "rid" to submitRid,
            "method" to submitMethod,
            "pause" to "0",
            "duration" to duration().toString(),
            "ans" to ans
        )

        HttpRequestApi.factory.instance().post(ApiUrls.submitUrl(),
            params = params,
            onResp = Response@{
                // Cleared before the status check, so both the success and failure branches end
                // the submitting state.
                submitting.value = false
                if (HwJsonParser.getJsonString(it, "status") == "1") {
                    // success
                    val rank = HwJsonParser.getJsonString(it, "result")
                    // save
                    val key =
                        type.toString() + "_" + EkwWisdomStuApp.getInstance().uid + "_$submitRid"
                    SpUtils.putString2(
                        EkwWisdomStuApp.getInstance().applicationContext,
                        key,
                        JsonParser.toJson(savedList)
                    )
                    // track submit event
                    EventTrackerFactory.create()
                        .trackEventWithJson(
                            EkwWisdomStuApp.getInstance().applicationContext,
                            "【提交习题】-状态-习题资源"
                        ) {
                            put("课堂类型", LanManager.instance.getStatusLabel())
                            put("习题类型", "翼课习题")
                        }

                    // publish result
                    val result = Bundle()
                    result.putString("rank", rank)
                    result.putString("name", "课文跟读")
                    result.putString("rid", submitRid)
                    result.putInt("type", type)
                    resultBundle.value = result
                    // Disabling submit and setting the finished label happen only after a status
                    // of "1".
                    submitEnabled.set(false)
                    statusText.set("已完成")
                } else {
                    showToast(EkwWisdomStuApp.getInstance(), "提交失败, 请稍后重试")
                }
            }, onErr = { _: Int, _: String ->
                showToast(EkwWisdomStuApp.getInstance(), "提交失败, 请稍后重试")
                submitting.value = false
            })
    }

    /**
     * The arguments are not used. It resubmits only when loadFromIntent has parsed at least one
     * sentence.
     */
    fun retrySubmit(hwType: Int, hwId: String, isTeaPicked: Boolean) {
        if (answerList.size > 0)
            submitAnswers()
    }

    override fun onCleared() {
        super.onCleared()
        DebugLog.logError("viewModel ${ReadArticleViewModel::class.java.simpleName} is cleared", "lifecycle")
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Takes the submit method and rid from the work entity and the sentences from the same JSON.
     * If parseReadResult returns null, sentenceList and currentPosition stay unset and answerList
     * stays empty.
     */
    fun loadFromIntent(intent: Intent) {
        type = intent.getIntExtra("type", 0)
        val json = intent.getStringExtra("json")
        val entity = JsonParser.fromJson(json, WisdomWorkEntity::class.java)
        submitMethod = entity.tk_type
        submitRid = entity._rid

        val result = HwJsonParser.parseReadResult(json)
        if (result != null) {
            sentenceList.value = result.sentence
            currentPosition.value = 0
            initAnswers(result.sentence)
        }
    }

    override fun onPause() {
        // Returns before super.onPause when the exercise has not been started.
        if (!started) return

        super.onPause()

        paused.value = true

        // Removes pending posted steps and stops the countdown, so nothing resumes on its own
        // while the exercise is paused.
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
        countdown.value = 0

        audioPlayer().stop()
        playProgress.value = -2f
        recordVolume.value = -2f
    }

    override fun onResume() {
        super.onResume()
        paused.value = false

        // show countdown
        startCountdown()
    }

    /**
     * Calls the base start() first, then sets the flags, labels and mode before the countdown
     * whose finish reads that mode.
     */
    fun start(mode: PlayMode) {
        start()
        started = true
        titleText.set("课文跟读")
        statusText.set("提交")
        submitEnabled.set(true)
        this.mode = mode
        startCountdown()
    }


}
