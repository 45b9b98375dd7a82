/*
 * Base activity for work screens that fills the shared WorkManager slots with this app's recorder,
 * audio player and alert dialog once recording permission is granted. onCreate runs onSetup, then
 * asks for RECORD_AUDIO with request code 1003. The system's answer is forwarded to
 * permissionHelper, whose onGranted calls initEvaluator and then the subclass's
 * onPermissionGranted. The recorder adapter turns VoiceRecorder callbacks into
 * Recorder.RecorderListener calls and converts each RecordResult into an EngineRecordResult.
 * Subclasses also get a loading dialog and a countdown dialog, and onDestroy dismisses both.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.Manifest
import android.content.Context
import android.os.Bundle
import com.lanvifen.engine.RecordEngineFactory
import com.lanvifen.engine.RecordResult
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.util.AudioPlayer
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.PermissionRequester
import com.lanvifen.wisdomclassstu.util.VoiceRecorder
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import com.lanvifen.wisdomclassstu.widgets.CountDownDialog
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import app.popup.ToastView
import app.popup.ToastViewFactory
import app.recorder.Recorder
import app.resource.WorkManager
import app.speech.SpeechPlayer
import work.model.EngineRecordResult
import work.model.Slice

/**
 * Work act基类
 */
abstract class BaseWorkAct : BaseOnClassAct() {
    /**
     * Non-null only between toggleLoading(true) and toggleLoading(false), because hiding also sets
     * it back to null.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Created on the first non-zero count and then kept for reuse, since dismissing it does not
     * clear the field.
     */
    private var progressDialog: CountDownDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onSetup runs before the permission request, so whatever it prepares already exists when
        // onGranted reaches initEvaluator and onPermissionGranted.
        onSetup()
        permissionHelper.request(this, Manifest.permission.RECORD_AUDIO, 1003, true)
        DebugLog.logDebug("new has checked permission")
    }

    /**
     * 在请求录音权限前调用
     */
    protected open fun onSetup() {

    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        progressDialog?.dismiss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding the helper never sees the grant result, so neither onGranted nor
        // onDenied would run.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * On denial only a toast is shown: the WorkManager slots stay unset and onPermissionGranted is
     * not called.
     */
    private val permissionHelper = PermissionRequester(object : PermissionRequester.PermissionCallback {
        override fun onDenied(permissionUtil: PermissionRequester, requestCode: Int) {
            showToast("需要录音权限才能继续")
        }

        override fun onGranted(permissionUtil: PermissionRequester, requestCode: Int) {
            initEvaluator()
            onPermissionGranted()
        }
    })

    /**
     * Replaces the global WorkManager recorder, player and dialog factory, so the activity that
     * last gained permission owns them; each call creates a fresh VoiceRecorder and AudioPlayer.
     */
    private fun initEvaluator() {
        val record = VoiceRecorder()
        WorkManager.recorder = object : Recorder {
            override fun isRunning() = record.isRecording()

            // The listener is replaced on every start, so only the latest cb receives events, and
            // every recording is given the same fixed path under the app's "record" files folder.
            override fun start(answer: String, id: String, time: Long, cb: Recorder.RecorderListener) {
                record.setListener(object : VoiceRecorder.RecordListener {
                    // A null message becomes the fallback text, and the error code, engine type
                    // and extra code are dropped.
                    override fun onError(message: String?, errorCode: Int, engineType: RecordEngineFactory.RecordEngineType?, extraCode: Int) = cb.onError(message ?: "未知错误")

                    override fun onRecordFinished() {
                    }

                    override fun onProgress(volume: Float, level: Int) = cb.onVolume(volume, level)

                    // Each finished upload is reported as a partial result carrying the result id
                    // and its audio URL.
                    override fun onUploadFinished2(result: RecordResult) = cb.onPartial(result.id, result.audioUrl)

                    // A null result becomes an error. A null recordPath is stored as "" inside the
                    // EngineRecordResult, while the raw, possibly null, path is passed as the
                    // third argument.
                    override fun onResult2(result: RecordResult?, recordPath: String?, text: String?, extra: String?, code: Int) {
                        if (result != null) {
                            cb.onResult(result.score, buildEvalResult(result, recordPath ?: ""), recordPath)
                        } else cb.onError("评分结果为空")
                    }
                })

                record.startRecording(time, answer, getExternalFilesDir("record")!!.absolutePath + "/record_0_1", 0, 6)
            }

            // cancel maps to stopRecording and stop maps to forceFinish.
            override fun cancel() = record.stopRecording()

            override fun stop() = record.forceFinish()
        }
        val player = AudioPlayer()
        WorkManager.audioPlayer = RecordAudioBridge(player)
        WorkManager.dialogFactory = AlertDialogFactory()
    }

    /**
     * 权限获取成功
     */
    protected abstract fun onPermissionGranted()

    /**
     * Zero dismisses the dialog and returns. Any other value shows it or updates it in place: for
     * example, 3 then 2 gives showCount(3) followed by updateCount(2).
     */
    protected fun updateProgressDialog(count: Int) {
        if (count == 0) {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
            return
        }
        if (progressDialog == null) {
            progressDialog = CountDownDialog(this)
        }
        progressDialog?.let {
            if (it.isShowing) it.updateCount(count)
            else it.showCount(count)
        }
    }

    /**
     * The dialog is built and shown only while loadingDialog is null. Hiding it dismisses it and
     * clears loadingDialog.
     */
    protected fun toggleLoading(visible: Boolean) {
        if (visible) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this@BaseWorkAct)
                loadingDialog?.setHint("加载中")
                loadingDialog?.setBackBlocked(true)
                loadingDialog?.show()
            }
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Adapts AudioPlayer to SpeechPlayer: startPlayback plays the range from start to end, and
     * playPreview plays the whole file through startPlaybackWithDuration.
     */
    protected class RecordAudioBridge(private val audioPlayer: AudioPlayer) : SpeechPlayer {
        override fun startPlayback(audioPath: String, start: Int, end: Int, callback: SpeechPlayer.PlaybackListener) {
            audioPlayer.startPlayback(audioPath, start, end, RecordCallbackAdapter(callback))
        }

        override fun playPreview(audioPath: String, callback: SpeechPlayer.PlaybackListener) {
            audioPlayer.startPlaybackWithDuration(audioPath, PlayCallbackAdapter(callback))
        }

        override fun stop() {
            audioPlayer.stop()
        }

        /**
         * onStart and onDuration are ignored. Errors pass on only the exception message, or the
         * fallback text when it is null.
         */
        private class PlayCallbackAdapter(private val listener: SpeechPlayer.PlaybackListener) : AudioPlayer.PlayerCallback {
            override fun onStart() {
            }

            override fun onDuration(duration: Int) {
            }

            override fun onError(what: Int, e: Exception) {
                listener.onError(e.message ?: "未知错误")
            }

            override fun onProgress(progress: Float) {
                listener.onProgress(progress)
            }

            override fun onFinish() {
                listener.onFinish()
            }
        }

        /**
         * Forwards the same events as PlayCallbackAdapter and is used for ranged playback.
         */
        private class RecordCallbackAdapter(private val listener: SpeechPlayer.PlaybackListener) : AudioPlayer.PlayerCallback {
            override fun onStart() {
            }

            override fun onDuration(duration: Int) {
            }

            override fun onError(what: Int, e: Exception) {
                listener.onError(e.message ?: "未知错误")
            }

            override fun onProgress(progress: Float) {
                listener.onProgress(progress)
            }

            override fun onFinish() {
                listener.onFinish()
            }
        }
    }

    /**
     * Copies the scoring fields one to one, turns a null audioUrl into "", and copies errChars
     * into an ArrayList of Slice(start, end).
     */
    private fun buildEvalResult(result: RecordResult, recordPath: String) = EngineRecordResult(result.id, result.begin, result.end, result.fluency, result.integrity, result.pronunciation, result.score, result.stress, result.tone, result.audioUrl ?: "", recordPath,
        ArrayList(result.errChars.map { Slice(it.start, it.end) })
    )

    /**
     * Each createToast call wraps a new CommonAlertDialog, so no dialog is shared between callers.
     */
    protected class AlertDialogFactory : ToastViewFactory {
        override fun createToast(context: Context): ToastView {
            val dialog = CommonAlertDialog(context)
            return AlertDialogAdapter(dialog)
        }

        private class AlertDialogAdapter(private val dialog: CommonAlertDialog) : ToastView {
            override fun show() = dialog.show()

            /**
             * The dismiss callback is tied only to the confirm button: the dialog closes first,
             * then the callback runs.
             */
            override fun setOnDismiss(callback: () -> Unit) {
                dialog.setConfirmListener { _, _ ->
                    dismissDialog()
                    callback.invoke()
                }
            }

            override fun setText(text: String) {
                dialog.setMessage(text)
            }

            fun dismissDialog() {
                dialog.dismiss()
            }
        }
    }
}
