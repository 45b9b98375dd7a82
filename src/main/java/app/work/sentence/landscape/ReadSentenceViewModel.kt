/*
 * Runs the read-aloud exercise as a chain of callbacks over the sentence list, with currentIndex
 * as the cursor and -1 meaning finished. advance either plays the original sentence clip first, in
 * modes with feedback, or goes straight to recording. Each recorder result is stored in results,
 * and the mode then decides whether to replay the take, retry, move on or submit, each step queued
 * on handler after a delay. pause clears that queue and stops audio and recorder, and resume
 * restarts the current sentence through advance. Every state change is published as LiveData for
 * the fragment to render.
 */
package app.work.sentence.landscape

import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.recorder.Recorder
import app.resource.WorkManager
import app.speech.SpeechPlayer
import app.work.container.BaseViewModel
import app.workdata.WorkDataProgress
import app.workdata.WorkDataRecordResult
import app.workdata.WorkDataRecordStatus
import work.event.EventType
import work.event.WorkEvent
import work.model.EngineRecordResult
import work.model.ReadSentenceEntity
import work.model.UserAnswer
import work.model.UserAnswerItem

class ReadSentenceViewModel : BaseViewModel<ReadSentenceEntity>() {

    val currentIndex = MutableLiveData(0) //当前播放的index
    val playing = MutableLiveData(false) //是否正在播放原音
    val sentenceProgress = MutableLiveData(-1f) //播放进度
    val replayProgress = MutableLiveData(-1f) //录音回放进度
    val itemState = MutableLiveData<WorkDataRecordStatus>() //录音状态(rms，音量大小，percent录音进度)
    val resultState = MutableLiveData<WorkDataRecordResult>() //录音结果
    /**
     * A Handler built without a looper posts to the looper of the thread that created it, so every
     * delayed step below runs there; pause drops them all in one call.
     */
    private val handler = Handler()
    /**
     * A sentence's result sits at that sentence's index: a retake replaces it. replayRecording and
     * ReplayProgressListener read results[index].
     */
    private val results = ArrayList<UserAnswerItem>()

    /**
     * The current sentence restarts from its beginning, since pause dropped any step in progress.
     */
    override fun resume() {
        super.resume()
        advance()
    }

    /**
     * When the recorder is idle, this restarts the sentence at currentIndex through advance, with
     * playback first in feedback modes.
     */
    fun toggleRecording() {
        if (WorkManager.recorder.isRunning()) {
            WorkManager.recorder.stop()
        } else {
            advance()
        }
    }

    //下一步逻辑判断
    private fun advance() {
        // -1 is the finished marker written by completeWork, so advancing after completion calls
        // completeWork and submits again instead of indexing the list.
        val pos = currentIndex.value!!
        if (pos < 0) {
            completeWork()
        } else {
            if (currentMode.hasFeedback()) {
                playSentence(pos)
            } else {
                evaluateSentence(pos)
            }
        }
    }

    //完成作业
    private fun completeWork() {
        currentIndex.value = -1
        submit()
    }

    fun skipToNext() {
    }

    private fun playSentence(index: Int) {
        // Only the sentence's slice of the shared audio file plays, from audioStart for
        // audioDuration; its listener starts recording the same index 500 ms after the clip ends
        // or fails.
        WorkManager.audioPlayer.startPlayback(
            content!!.audioPath,
            content!!.content[index].audioStart,
            content!!.content[index].audioDuration,
            SentenceProgressListener(index)
        )
    }

    private fun replayRecording(index: Int) {
        val item = content!!.content[index]
        WorkManager.audioPlayer.playPreview(
            results[index].answer.recordPath,
            ReplayProgressListener(index)
        )
    }

    private fun evaluateSentence(index: Int) {
        val item = content!!.content[index]
        WorkManager.recorder.start(
            item.text,
            item.id,
            item.audioDuration.toLong(),
            object : Recorder.RecorderListener {
                override fun onResult(score: Int, result: EngineRecordResult, filePath: String?) {
                    if (index < results.size) results[index] = UserAnswerItem(result) else results.add(UserAnswerItem(result))
                    itemState.value =
                        WorkDataRecordStatus(0, -1f, false)
                    resultState.value = WorkDataRecordResult(score)

                    // Modes that require an answer replay the take and leave the next step to
                    // ReplayProgressListener; others move on here, judged by currentIndex. E.g.
                    // with 3 sentences, a result at index 2 submits after 2000 ms, while one at
                    // index 0 sets the index to 1 and advances after 1100 ms.
                    if (currentMode.requiresAnswer()) {
                        replayRecording(index)
                    } else {
                        if (currentIndex.value == content!!.content.size - 1) {
                            handler.postDelayed({
                                completeWork()
                            }, 2000)
                        } else {
                            handler.postDelayed({
                                currentIndex.value = currentIndex.value!! + 1
                                advance()
                            }, 1100)
                        }
                    }
                }

                override fun onVolume(progress: Float, volume: Int) {
                    itemState.value = WorkDataRecordStatus(volume, progress, false)
                }

                override fun onPartial(id: String, audioUrl: String) {
                    // An audio URL delivered later is written to every stored result whose
                    // recordId matches; an id with no match changes nothing.
                    for (i in results.indices) {
                        if (results[i].answer.recordId == id) {
                            results[i].answer.audioUrl = audioUrl
                        }
                    }
                }

                override fun onError(errorMsg: String) {
                    // Only the status is reset and no next step is queued, so the flow waits for
                    // another advance, such as one from toggleRecording.
                    Log.e("asdfg", "error get..")
                    itemState.value = WorkDataRecordStatus(0, 0f, false)
                }
            })
    }

    private fun resetProgress() {
        playing.value = false
        itemState.value = WorkDataRecordStatus(0, 0f, false)
    }

    inner class SentenceProgressListener(private val index: Int) : SpeechPlayer.PlaybackListener {

        override fun onProgress(rate: Float) {
            // playing turns true on the first progress tick and is written only while it is still
            // false.
            if (playing.value == false) {
                playing.value = true
            }
            sentenceProgress.value = rate
        }

        override fun onError(errorMsg: String) {
            playing.value = false
            // A playback failure still moves on to recording, only without marking the progress
            // complete.
            handler.postDelayed(RecordRunnable(), 500)
        }

        override fun onFinish() {
            sentenceProgress.value = 100f
            playing.value = false
            handler.postDelayed(RecordRunnable(), 500)
        }

        inner class RecordRunnable : Runnable {
            override fun run() {
                evaluateSentence(index)
            }
        }
    }

    inner class ReplayProgressListener(private val index: Int) : SpeechPlayer.PlaybackListener {

        override fun onProgress(rate: Float) {
            replayProgress.value = rate
        }

        override fun onError(errorMsg: String) {
            Log.e("asdfg", "????? error 了")
        }

        override fun onFinish() {
            replayProgress.value = 100f
            // onAnswer receives the stored score for this index; true means retry, which plays the
            // original clip again after 2000 ms, and recording follows it.
            if (currentMode.onAnswer(results[index].answer.score)) {
                Log.e("prord", "retry")
                handler.postDelayed(RetrySentenceRunnable(), 2000)
            } else {
                if (currentIndex.value == content!!.content.size - 1) {
                    handler.postDelayed(SubmitRunnable(), 2000)
                } else {
                    Log.e("prord", "goOn")
                    handler.postDelayed(NextSentenceRunnable(), 1100)
                }
            }
        }

        inner class RetrySentenceRunnable : Runnable {
            override fun run() {
                playSentence(index)
            }
        }

        inner class NextSentenceRunnable : Runnable {
            override fun run() {
                currentIndex.value = currentIndex.value!! + 1
                advance()
            }
        }

        inner class SubmitRunnable : Runnable {
            override fun run() {
                completeWork()
            }
        }
    }

    override fun onContentLoaded(data: ReadSentenceEntity) {
        title.value = data.workInfo.title
        progress.value = WorkDataProgress(data.workInfo.doCount, 1, -1, -1)
        backVisible.value = data.workInfo.backVisible
    }

    override fun begin() {
        // Sends a BACK event carrying the elapsed time and the results so far, which can be fewer
        // than the sentences.
        dispatchEvent(WorkEvent(EventType.BACK, UserAnswer(accumulateElapsed(), results)))
    }

    override fun submit() {
        dispatchEvent(WorkEvent(EventType.SUBMIT, UserAnswer(accumulateElapsed(), results)))
    }

    override fun pause() {
        super.pause()
        // Removing every queued callback keeps a pending retry, next-sentence or submit step from
        // firing after the pause.
        handler.removeCallbacksAndMessages(null)
        WorkManager.audioPlayer.stop()
        WorkManager.recorder.cancel()
        resetProgress()
    }
}
