/*
 * Runs a two-stage exercise for each sentence in the loaded content. The learner taps shuffled
 * words into order, then hears and repeats the sentence while it is recorded and scored.
 * loadSentence moves sentenceIndex forward and rebuilds both word lists. onWordClick fills answer
 * slots until all are placed, which calls showRecordingPrompt. That leads through playWordAudio,
 * recordWord and optionally playRecording back to loadSentence, and the last sentence ends in
 * submit. Every timed step goes through the shared handler, so pause can cancel the whole chain,
 * and currentMode decides whether reference audio plays first, whether the recording is replayed,
 * and whether a score forces a retry.
 */
package app.obsario.ui

import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.resource.WorkManager
import work.event.EventType
import work.event.WorkEvent
import app.recorder.Recorder
import app.speech.SpeechPlayer
import work.model.EngineRecordResult
import work.model.ObsaRioEntity
import work.model.UserAnswer
import work.model.UserAnswerItem
import app.workdata.WorkDataAnswerGridItem
import app.workdata.WorkDataChoiceGridItem
import app.workdata.WorkDataMoveAnim
import app.workdata.WorkDataProgress
import app.workdata.WorkDataRecordResult
import app.workdata.WorkDataRecordStatus
import app.workdata.WorkDataToast
import app.work.container.BaseViewModel
import app.reading.ReadingStrategy

/**
 * 连词成句后跟读的练习
 */
class SpeechPracticePresenter : BaseViewModel<ObsaRioEntity>() {

    val wordsData: MutableLiveData<ArrayList<WorkDataAnswerGridItem>> = MutableLiveData(ArrayList())
    val shuffledWordsData: MutableLiveData<ArrayList<WorkDataChoiceGridItem>> = MutableLiveData(ArrayList())
    val sentenceText: MutableLiveData<String> = MutableLiveData("")     //显示的例句
    val recording: MutableLiveData<Boolean> = MutableLiveData(false)    //是否录音中
    val replayProgress: MutableLiveData<Float> = MutableLiveData(-1.0f)    //正在录音的音频回放的进度
    val answerResult: MutableLiveData<WorkDataMoveAnim> = MutableLiveData()    //点击答案动画
    val currentTitle: MutableLiveData<String> = MutableLiveData("")
    private val currentSubtitle: MutableLiveData<String> = MutableLiveData("")
    val playing: MutableLiveData<Boolean> = MutableLiveData(false)  //是否正在播放音频
    val playProgress: MutableLiveData<Float> = MutableLiveData(-1.0f)  //正在播放音频的进度
    val volumeState: MutableLiveData<WorkDataRecordStatus> = MutableLiveData()   //音量状态
    val scoreResult: MutableLiveData<WorkDataRecordResult> = MutableLiveData()   //评分结果

    /**
     * These back wordsData and shuffledWordsData: each change mutates them in place, then
     * reassigns the same list to the LiveData so observers are notified.
     */
    private val words = ArrayList<WorkDataAnswerGridItem>()
    private val shuffledWords = ArrayList<WorkDataChoiceGridItem>()
    /**
     * Position of the next answer slot to fill; it equals words.size once the sentence is
     * complete.
     */
    private var currentIndex = 0
    /**
     * Starts at -1 because loadSentence increments before reading, so the first call shows
     * sentence 0.
     */
    private var sentenceIndex = -1
    /**
     * Recorded answers, sent whole by both submit and begin.
     */
    private val recordings = ArrayList<UserAnswerItem>()
    /**
     * Set when the recording prompt is shown and cleared by loadSentence; resume uses it to decide
     * whether to restart audio.
     */
    private var promptStarted = false
    /**
     * All delayed steps are posted here so pause can drop them at once.
     */
    private val handler = Handler()

    override fun onContentLoaded(data: ObsaRioEntity) {
        title.value = data.workInfo.title
        progress.value = WorkDataProgress(data.workInfo.doCount, 1, -1, -1)
        backVisible.value = data.workInfo.backVisible
        // The mode is set before the first sentence loads, since later steps query currentMode.
        changeMode(ReadingStrategy.defaultMode())
        loadSentence()
    }

    private fun loadSentence() {
        promptStarted = false
        currentIndex = 0
        scoreResult.value = null
        val data = content!!
        // After the increment, an index equal to content.size means every sentence is done; e.g.
        // with 3 sentences the fourth call submits instead of showing anything.
        sentenceIndex++
        if (sentenceIndex >= data.content.size) {
            submit()
        } else {
            this.words.clear()
            data.content[sentenceIndex].words.forEach {
                this.words.add(WorkDataAnswerGridItem(it, false))
            }
            this.shuffledWords.clear()
            // shuffled() returns a new list, leaving the sentence's own word order intact for the
            // answer slots.
            data.content[sentenceIndex].words.shuffled().forEach {
                this.shuffledWords.add(WorkDataChoiceGridItem(it, true, true))
            }
            wordsData.value = this.words
            shuffledWordsData.value = this.shuffledWords
            sentenceText.value = data.content[sentenceIndex].sample
        }
    }

    /**
     * Plays the slice of the shared audio given by this sentence's start and duration, then
     * records the learner when it finishes.
     */
    private fun playWordAudio(index: Int) {
        val data = content!!
        var word = data.content[index]
        WorkManager.audioPlayer.startPlayback(
            data.audio,
            word.start,
            word.duration,
            object : SpeechPlayer.PlaybackListener {
                override fun onProgress(progress: Float) {
                    playProgress.value = progress
                    // playing is switched on at the first progress tick, and only once.
                    if (playing.value == false) {
                        playing.value = true
                    }
                }

                override fun onError(errorMsg: String) {
                    playing.value = false
                }

                override fun onFinish() {
                    playing.value = false
                    playProgress.value = 0.0f
                    // Only completion hands over to recording; an error just clears playing, so
                    // nothing continues until resume or toggleRecording.
                    recordWord(index)
                }

            })
    }

    // 回放录音结束后，按评分决定重读本句还是进入下一句
    inner class PlayRetryCallback(private val index: Int): SpeechPlayer.PlaybackListener {

        override fun onProgress(progress: Float) {
            replayProgress.value = progress
        }

        override fun onError(errorMsg: String) {
            Log.e("asdfg", "????? error 了")
            // A failed replay still goes through the retry-or-continue decision.
            onFinish()
        }

        override fun onFinish() {
            replayProgress.value = 0.0f
            // A true result replays this sentence's audio after 2 s. Otherwise the next sentence
            // loads after 1.1 s, which submits after the last one.
            if (currentMode.onAnswer(recordings[index].answer.score)) {
                Log.e("prord", "retry")
                handler.postDelayed({
                    playWordAudio(index)

                }, 2000)
            } else {
                Log.e("prord", "goOn")
                handler.postDelayed({
                    recording.value = false
                    answerResult.value = null
                    loadSentence()
                }, 1100)
            }
        }
    }

    private fun playRecording(index: Int) {
        var word = content!!.content[index]
        // When the replay ends or fails, PlayRetryCallback decides between retrying and the next
        // sentence.
        WorkManager.audioPlayer.playPreview(recordings[index].answer.recordPath, PlayRetryCallback(index))
    }

    private fun recordWord(index: Int) {
        var word = content!!.content[index]
        // Starts recording for sentence index, passing its text, id and reference duration.
        WorkManager.recorder.start(word.text, word.id, word.duration.toLong(), object :
            Recorder.RecorderListener {
            override fun onError(errorMsg: String) {
                // Errors only show a toast; nothing is rescheduled.
                messages.value = WorkDataToast(0, errorMsg)
                Log.e("recordooo", "${errorMsg}----")
            }

            override fun onVolume(progress: Float, volume: Int) {
                volumeState.value = WorkDataRecordStatus(volume, progress, false)
                Log.e("recordooo", "${progress}----")
            }

            override fun onResult(
                score: Int,
                result: EngineRecordResult,
                filePath: String?
            ) {
                volumeState.value = WorkDataRecordStatus(0, 0f, false)
                scoreResult.value = WorkDataRecordResult(score)
                // A retry replaces the sentence's earlier entry, otherwise the result is appended;
                // e.g. index 2 with size 2 appends at position 2.
                if (index < recordings.size) recordings[index] = UserAnswerItem(result) else recordings.add(UserAnswerItem(result))

                // When the mode needs an answer, the recording is replayed and judged afterwards;
                // otherwise the next sentence loads after 1 s.
                if (currentMode.requiresAnswer()) {
                    playRecording(index)
                } else {
                    handler.postDelayed({
                        recording.value = false
                        answerResult.value = null
                        loadSentence()
                    }, 1000)
                }
            }

            override fun onPartial(id: String, audioUrl: String) {
                // Only while options report no recording, the audio URL is attached to every
                // stored answer whose id matches.
                if (!options.value!!.recording) {
                    recordings.forEachIndexed { index, item ->
                        if (item.answer.id == id) {
                            recordings[index].answer.audioUrl = audioUrl
                        }
                    }
                }
            }

        })
    }

    private fun showRecordingPrompt() {
        recording.value = true
        val data = content!!
        currentTitle.value = data.content[sentenceIndex].text
        currentSubtitle.value = data.content[sentenceIndex].sample
        promptStarted = true
        // After 4.1 s the mode chooses between playing the reference audio first, which then
        // records, or recording right away.
        handler.postDelayed({
            if (currentMode.hasFeedback()) {
                playWordAudio(sentenceIndex)
            } else {
                recordWord(sentenceIndex)
            }
        }, 4100)
    }

    override fun resume() {
        super.resume()
        // Since pause stopped audio and dropped pending steps, the current sentence's audio or
        // recording restarts from the beginning; before the prompt nothing restarts.
        if (promptStarted) {
            if (currentMode.hasFeedback()) {
                playWordAudio(sentenceIndex)
            } else {
                recordWord(sentenceIndex)
            }
        }
    }

    override fun pause() {
        super.pause()
        // Drops every pending delayed step, including a scheduled loadSentence or
        // showRecordingPrompt. After this, only resume() restarts work, and only when promptStarted
        // is set.
        handler.removeCallbacksAndMessages(null)
        volumeState.value = WorkDataRecordStatus(0, 0.0f, false)
        WorkManager.recorder.cancel()
        playing.value = false
        WorkManager.audioPlayer.stop()
    }

    override fun submit() {
        // Reports the collected recordings with the elapsed time as a SUBMIT event.
        dispatchEvent(
            WorkEvent(
                EventType.SUBMIT,
                UserAnswer(accumulateElapsed(), recordings)
            )
        )
    }

    fun toggleRecording() {
        // Works as one record button: a running recorder is stopped; otherwise playback is stopped
        // first so it can't overlap, and recording starts for the current sentence.
        if (WorkManager.recorder.isRunning()) {
            WorkManager.recorder.stop()
        } else {
            WorkManager.audioPlayer.stop()
            recordWord(sentenceIndex)
        }
    }

    fun onWordClick(index: Int) {
        // A match animates the choice into the next empty slot; a mismatch plays the animation
        // with target -1.
        if (shuffledWords[index].text == words[currentIndex].text) {
            answerResult.value = WorkDataMoveAnim(index, currentIndex)
            // Choices whose flags read (false, true) are restored to (true, true) before the
            // matched choice becomes (false, false).
            for (i in shuffledWords.indices) {
                if (!shuffledWords[i].clickable && shuffledWords[i].visible) {
                    shuffledWords[i] = WorkDataChoiceGridItem(shuffledWords[i].text, true, true)
                }
            }
            shuffledWords[index] = WorkDataChoiceGridItem(shuffledWords[index].text, false, false)
            shuffledWordsData.value = shuffledWords
            handler.postDelayed({
                words[currentIndex] =
                    WorkDataAnswerGridItem(words[currentIndex].text, true)
                wordsData.value = words
                // e.g. with 4 words the fourth correct tap takes currentIndex from 3 to 4, equal
                // to words.size, so the toast shows and the prompt follows 200 ms later, about 4.6
                // s before audio or recording starts.
                currentIndex++
                if (currentIndex == words.size) {
                    messages.value = WorkDataToast(0, "真棒，接下来请跟我读~")
                    handler.postDelayed({
                        showRecordingPrompt()
                    }, 200L)
                }
            }, 300L)
        } else {
            answerResult.value = WorkDataMoveAnim(index, -1)
            // After 50 ms the tapped choice is republished with flags (true, false).
            handler.postDelayed({
                shuffledWords[index] =
                    WorkDataChoiceGridItem(shuffledWords[index].text, true, false)
                shuffledWordsData.value = shuffledWords
            }, 50L)
        }
    }

    override fun begin() {
        // Sends a BACK event carrying the same elapsed time and recordings as submit.
        dispatchEvent(
            WorkEvent(
                EventType.BACK,
                UserAnswer(accumulateElapsed(), recordings)
            )
        )
    }
}
