/*
 * Plays one audio file at a time through a single MediaPlayer and reports start, length, progress,
 * errors and end to a PlayerCallback. A start call loads the source, skipping the load when the
 * path equals the last loaded one, and then prepareAsync drives the chain: the prepared listener
 * either seeks or starts playback. Starting playback launches a CountDownTimer that reports
 * progress every 48 ms and calls stop() when it runs out. stop() clears the active flag, so
 * callback events that arrive afterwards are dropped; release() must come last, since the player
 * cannot be reused after it.
 */
package com.lanvifen.wisdomclassstu.util

import android.media.MediaPlayer
import android.os.CountDownTimer

class AudioPlayer {
    /**
     * Overwritten before setDataSource and set to the path only after that call succeeds, so the
     * next call never treats a failed load as already loaded.
     */
    private var currentPath: String = "fake"
    private var state: PlayState = PlayState.Stop
    /**
     * True from a start call until stop(); most callbacks are gated on it, so events that arrive
     * after stop() reach no one.
     */
    private var active = false
    private val player: MediaPlayer = MediaPlayer()
    private var timer: CountDownTimer? = null
    fun isLoading(): Boolean = state == PlayState.Loading
    fun isPlaying(): Boolean = state == PlayState.Playing
    private fun detachListeners() {
        timer?.cancel()
        player.setOnPreparedListener(null)
        player.setOnSeekCompleteListener(null)
        active = false
    }
    fun startPlayback(path: String, startPosition: Int, duration: Int, callback: PlayerCallback) {
        active = true
        // The same path reuses the data source that is already set, so only the state changes
        // before preparing again.
        if (path == currentPath) {
            state = PlayState.Loading
        } else {
            try {
                player.reset()
                currentPath = "fake"
                player.setDataSource(path)
                currentPath = path
                state = PlayState.Loading
            } catch (e: Exception) {
                if (active) callback.onError(10000, e)
                resetPlayback()
                return
            }
        }
        // The timer, not the track, limits playback to duration ms: with duration 10000, 7500 ms
        // left gives progress 25.
        timer = object : CountDownTimer(duration.toLong(), 48) {
            override fun onFinish() {
                if (active) callback.onFinish()
                stop()
            }
            override fun onTick(millisUntilFinished: Long) {
                if (active) callback.onProgress((duration - millisUntilFinished).toFloat() / duration * 100)
            }
        }
        // 播放结束时直接结束计时
        player.setOnCompletionListener {
            // When the track ends early, onFinish runs the same callback and stop() as when the
            // timer runs out.
            timer?.onFinish()
        }
        // Playback and the timer start only after the seek to startPosition completes, so progress
        // counts from the seek point.
        player.setOnSeekCompleteListener { mp ->
            if (active) callback.onDuration(mp.duration)
            player.start()
            state = PlayState.Playing
            timer?.start()
            if (active) callback.onProgress(0F)
        }
        player.setOnPreparedListener {
            player.seekTo(startPosition)
        }
        if (active) callback.onStart()
        try {
            player.prepareAsync()
        } catch (e: IllegalStateException) {
            callback.onError(10000, e)
        }
    }
    /**
     * Plays the whole track with no seek; the timer is built after preparing, from the length the
     * player reports.
     */
    fun startPlaybackWithDuration(path: String, callback: PlayerCallback) {
        active = true
        if (path == currentPath) {
            state = PlayState.Loading
        } else {
            try {
                player.reset()
                currentPath = "fake"
                player.setDataSource(path)
                currentPath = path
                state = PlayState.Loading
            } catch (e: Exception) {
                if (active) callback.onError(10000, e)
                resetPlayback()
                return
            }
        }
        player.setOnCompletionListener {
            timer?.onFinish()
        }
        player.setOnPreparedListener { mp ->
            if (active) callback.onDuration(mp.duration)
            val duration = mp.duration
            timer = object : CountDownTimer(duration.toLong(), 48) {
                override fun onFinish() {
                    if (active) callback.onFinish()
                    stop()
                }
                override fun onTick(millisUntilFinished: Long) {
                    if (active) callback.onProgress((duration - millisUntilFinished).toFloat() / duration * 100)
                }
            }
            player.start()
            state = PlayState.Playing
            timer?.start()
            if (active) callback.onProgress(0F)
        }
        if (active) callback.onStart()
        try {
            player.prepareAsync()
        } catch (e: IllegalStateException) {
            callback.onError(10000, e)
        }
    }
    fun release() {
        stop()
        player.release()
    }
    fun stop() {
        if (player.isPlaying) player.stop()
        detachListeners()
        resetPlayback()
    }
    private fun resetPlayback() {
        timer?.cancel()
        timer = null
        state = PlayState.Stop
    }
    interface PlayerCallback {
        fun onStart()
        fun onDuration(duration: Int)
        fun onProgress(progress: Float)
        fun onError(errCode: Int, e: Exception)
        fun onFinish()
    }
    enum class PlayState {
        Playing, Pause, Loading, Stop
    }
}
