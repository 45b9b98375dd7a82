/*
 * Runs one recording session on the RecordEngineSwitcher obtained from SoundEngineManager.
 * startRecording cancels any earlier session, starts the engine and runs a CountDownTimer that
 * reports percent progress every 48 ms and stops the engine when time runs out. Engine events
 * reach the RecordListener through the RecordCallback installed by setListener, and most are
 * posted onto the Handler created in the constructor. onStartRecord sets the recording flag true;
 * stopRecording, release, errors, results and the start of evaluation set it false.
 */
package com.lanvifen.wisdomclassstu.util

import android.os.CountDownTimer
import android.os.Handler
import com.lanvifen.engine.RecordCallback
import com.lanvifen.engine.RecordEngineFactory
import com.lanvifen.engine.RecordResult
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager as RecordEngineManager
import com.lanvifen.wisdomclassstu.engine.RecordEngineSwitcher

/**
 * 录音器
 *
 */
class VoiceRecorder {
    private val engine: RecordEngineSwitcher
    private var timer: CountDownTimer? = null
    private val handler: Handler
    /**
     * Holds the last value from onVolume; each timer tick reports it.
     */
    private var volume: Int = 0
    private var callback: RecordListener? = null
    private var recording: Boolean = false

    init {
        this.engine = RecordEngineManager.getInstance().getRecorder()
        // Handler() binds to the constructing thread's Looper, so the recorder must be built on a
        // thread that has one.
        this.handler = Handler()
        engine.setVadEnabled(false)
    }

    fun stopRecording() {
        recording = false
        engine.cancelRecord()
        timer?.cancel()
    }

    fun isRecording(): Boolean {
        return recording

    }

    // 开始录音
    fun startRecording(
        duration: Long,
        content: String,
        path: String,
        effective: Int,
        hardLevel: Int
    ) {
        // Cancels any running engine session and timer before the new one starts.
        stopRecording()
        engine.startRecord(content, path, effective, hardLevel)
        // 每 48ms 回调一次进度
        timer =
            object : CountDownTimer(duration, 48L) {
                override fun onFinish() {
                    // The field is cleared before stopping, so forceFinish or a later stop does
                    // not act on a finished timer.
                    timer = null
                    engine.stopRecord(handler)
                    callback?.onProgress(0f, 0)
                    callback?.onRecordFinished()
                }

                override fun onTick(millisUntilFinished: Long) {
                    callback?.onProgress(
                        (duration.minus(millisUntilFinished)).toFloat() / duration.toFloat() * 100,
                        volume
                    )
                }
            }
        timer?.start()
    }

    // 释放录音资源
    fun release() {
        recording = false
        // Drops queued posts so no forwarded callback runs after release; once the callback is
        // null, later engine events reach no listener.
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
        timer = null
        callback = null
    }

    // 增加监听回调
    // object 录音出错， 上传信息，录音回调信息
    interface RecordListener {
        /**
         * progress runs from 0 to 100; volume is the latest engine volume value.
         */
        fun onProgress(progress: Float, volume: Int)
        fun onResult2(
            result: RecordResult?, quesId: String?, tkqColValue: String?, audioUrl: String?, effective: Int
        )

        fun onUploadFinished2(result: RecordResult)
        fun onRecordFinished()

        fun onError(errorMsg: String?, errorId: Int, echelon: RecordEngineFactory.RecordEngineType?, effective: Int)
    }

    fun setListener(cb: RecordListener) {
        callback = cb

        engine.setCallback(object : RecordCallback {
            override fun onStartRecord() {
                setRecording(true)
                handler.post {
                    callback?.onProgress(0f, 0)
                }
            }

            override fun onError(
                error: String?,
                code: Int,
                engineType: RecordEngineFactory.RecordEngineType?,
                evalType: Int
            ) {
                // Cancelling the timer first stops ticks and prevents onFinish from also reporting
                // completion.
                timer?.cancel()
                handler.post {
                    setRecording(false)
                    setBusy(false)
                    callback?.onError(error, code, engineType, evalType)
                }
            }


            override fun onVolume(value: Int) {
                logError("onVolume", "qwert")
                volume = value
            }

            override fun onResult(
                result: RecordResult?,
                path: String?,
                reason: String?,
                extra: String?,
                evalType: Int
            ) {
                // Results pass on positionally: path arrives as quesId, reason as tkqColValue,
                // extra as audioUrl and evalType as effective.
                setRecording(false)
                setBusy(false)
                handler.post {
                    callback?.onResult2(result, path, reason, extra, evalType)
                }
            }

            override fun onUploadFinished(
                result: RecordResult?,
                error: String?,
                fileId: Long,
                fileSize: Long
            ) {
                // An upload with a null result is not forwarded; error, fileId and fileSize are
                // not passed on.
                result?.let {
                    handler.post {
                        callback?.onUploadFinished2(it)
                    }
                }
            }

            override fun onStartEvaluate(titleText: String?, countDown: Boolean) {
                setRecording(false)
            }

            override fun onPrepared(engineType: RecordEngineFactory.RecordEngineType?, prepareMs: Long) {
            }

            override fun onStatistical_Skegn(json: String?, result: RecordResult?) {
            }
        })
    }

    /**
     * record 的同步状态
     */
    fun setBusy(busy: Boolean) {
    }

    fun setRecording(recording: Boolean) {
        this.recording = recording
    }

    fun forceFinish() {
        // Clears the field, runs onFinish directly to stop the engine and report completion, then
        // cancels the countdown so it cannot finish a second time. With no timer running, nothing
        // happens.
        val t = timer
        timer = null
        t?.onFinish()
        t?.cancel()
    }
}
