/*
 * Holds the recorder, audio player and sound player shared by homework screens, together with a
 * running flag and a start timestamp. Subclasses call markStartTime to begin timing, toggle
 * running through resume and pause, and build per-user work paths; onCleared stops and then
 * releases the recorder and audio player.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import androidx.lifecycle.ViewModel
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.config.AppConfig
import com.lanvifen.wisdomclassstu.util.AudioPlayer
import com.lanvifen.wisdomclassstu.util.VoiceRecorder as Recorder
import com.lanvifen.wisdomclassstu.homework.parse.SoundPoolUtil as SoundPlayer

/**
 * 作业通用管理类
 */
open class BaseWorkViewModel : ViewModel() {
    private var startTime: Long = 0
    protected val recorder = Recorder()
    protected val audioPlayer = AudioPlayer()
    protected val soundPlayer = SoundPlayer()
    private var running = false

    protected val isRunning: Boolean
        get() = running

    /**
     * Stays 0 until markStartTime runs; integer division truncates, so a start 2500 ms ago gives
     * 2.
     */
    protected val elapsedSeconds: Long
        get() = if (startTime == 0L) 0 else (System.currentTimeMillis() - startTime) / 1000

    open fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Entering the running state also halts any recording or playback still active.
     */
    open fun resume() {
        running = true
        recorder.stopRecording()
        audioPlayer.stop()
    }

    open fun pause() {
        running = false
    }

    override fun onCleared() {
        super.onCleared()
        // Stopped before release so neither is released while still active.
        recorder.stopRecording()
        audioPlayer.stop()
        recorder.release()
        audioPlayer.release()
        running = false
    }

    protected fun buildWorkPath(workId: String): String {
        val uid = EkwWisdomStuApp.instance.uid
        // For example, uid 7 and workId "a1" give workDir followed by "/7/a1".
        return "${AppConfig.workDir}/$uid/$workId"
    }
}
