/*
 * Base ViewModel for work screens that owns one voice recorder, one audio player and one sound
 * pool, and tracks an active flag and the seconds since construction. start marks the model active
 * and halts any recording or playback, stop only clears the flag, and onResume and onPause map to
 * them. onCleared stops the recorder and player, then releases them.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import androidx.lifecycle.ViewModel
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.homework.parse.SoundPoolUtil
import com.lanvifen.wisdomclassstu.util.AudioPlayer
import com.lanvifen.wisdomclassstu.util.VoiceRecorder

/**
 * Base [ViewModel] for work screens, holding the shared audio helpers and timing.
 */
open class WorkViewModel : ViewModel() {

    /**
     * Subclasses read this through isActive or isStopped.
     */
    private var active = false

    protected val mVoiceRecorder = VoiceRecorder()

    protected val mAudioPlayer = AudioPlayer()

    protected val mSoundPool = SoundPoolUtil()

    private var startTime = System.currentTimeMillis()

    /**
     * For example, workId w1 gives recordDir/<uid>/w1, with the uid of the current user.
     */
    protected fun buildWorkPath(workId: String): String {
        return "${AppDirs.recordDir}/${EkwWisdomStuApp.instance.uid}/$workId"
    }

    /**
     * Whole seconds by integer division: 2500 ms gives 2, and a zero startTime gives 1.
     */
    protected fun getElapsedSeconds(): Long {
        if (startTime == 0L) return 1L
        return (System.currentTimeMillis() - startTime) / 1000
    }

    open fun reset() {
    }

    protected fun isActive(): Boolean {
        return active
    }

    /**
     * Halting the recorder and player here means a resumed screen starts silent.
     */
    open fun start() {
        active = true
        mVoiceRecorder.stopRecording()
        mAudioPlayer.stop()
    }

    open fun stop() {
        active = false
    }

    /** The forms the work screens call the helpers and the timing by. */
    protected fun audioPlayer() = mAudioPlayer
    protected fun voiceRecorder() = mVoiceRecorder
    protected fun soundPlayer() = mSoundPool
    protected fun duration() = getElapsedSeconds()
    protected fun isStopped() = !isActive()
    protected fun buildRid(id: String) = buildWorkPath(id)
    open fun onPause() = stop()
    open fun onResume() = start()

    override fun onCleared() {
        super.onCleared()
        mVoiceRecorder.stopRecording()
        mAudioPlayer.stop()
        mVoiceRecorder.release()
        mAudioPlayer.release()
        active = false
    }

}
