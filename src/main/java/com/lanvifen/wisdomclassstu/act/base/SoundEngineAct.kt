/*
 * Base activity that connects the recorder from RecordEngineManager to its own callback and asks
 * for the microphone permission when created. Engine events are reposted with runOnUiThread to the
 * open hooks onRecordStart, onRecordResult and onRecordError, which subclasses override. When
 * permission is granted for request 1003, recordPending is set. From then on, every onResume calls
 * onResumeRecord, while every onPause calls onPauseRecord. onDestroy releases the sound player and
 * cancels the recorder.
 */
package com.lanvifen.wisdomclassstu.act.base

import android.Manifest
import android.os.Bundle
import com.lanvifen.soundengine.RecordCallback
import com.lanvifen.soundengine.RecordEngineFactory
import com.lanvifen.soundengine.RecordEngineManager
import com.lanvifen.soundengine.RecordResult
import com.lanvifen.soundengine.RecorderWrapper
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.util.PermissionRequester as PermissionUtil
import com.lanvifen.wisdomclassstu.utils.ToastUtils
import com.lanvifen.wisdomclassstu.migrate.audio.SoundPlayer

/**
 *
 * Description: 注册评测引擎的基类activity
 */

open class SoundEngineAct : BaseActivity() {

    /**
     * Assigned in onCreate by initRecorder; because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var recorder: RecorderWrapper

    /**
     * Set to true when the microphone permission is granted; while true, each onResume calls
     * onResumeRecord. This class never resets it to false.
     */
    private var recordPending = false

    /**
     * Within this class, it is only released, in onDestroy.
     */
    private var recordStateHelper: SoundPlayer = SoundPlayer()

    private val recordCallback = object : RecordCallback {
        override fun onStartRecord() {
            runOnUiThread { onRecordStart() }
        }

        override fun onResult(result: RecordResult?, key: String?, trainId: String?, audio: String?, index: Int) {
            runOnUiThread {
                // A result clears the recorder's error count, while onError below increases it.
                recorder.resetEngineErr()
                onRecordResult(result, key, trainId, audio)
            }
        }

        override fun onStartEvaluate(localPath: String?, isVad: Boolean) {
        }

        override fun onError(errorMsg: String?, errorid: Int, engine: RecordEngineFactory.RecordEngineType?, index: Int) {
            runOnUiThread {
                recorder.increaseEngineErr()
                try {
                    // Only this exact error text re-registers the engine through the application
                    // object. Any exception from that call is swallowed, so onRecordError still
                    // runs.
                    if ("评测网络超时(ENGINE ERR)" == errorMsg) {
                        EkwWisdomStuApp.getInstance().registerRecordEngine()
                    }
                } catch (e: Exception) {
                }
                onRecordError(errorMsg)
            }
        }

        override fun onPrepared(engine: RecordEngineFactory.RecordEngineType?) {
        }
    }

    private val permissionHelper = PermissionUtil(object : PermissionUtil.PermissionCallback {
        override fun onGranted(permissionUtil: PermissionUtil, requestCode: Int) {
            // 1003 is the code used in requestRecordPermission; grants for any other code are
            // ignored.
            if (requestCode == 1003) {
                setRecordPending(true)
            }
        }

        override fun onDenied(permissionUtil: PermissionUtil, requestCode: Int) {
            // A denial only shows a toast and leaves recordPending unchanged.
            ToastUtils.show(this@SoundEngineAct, "需要录音权限才能正常使用")
        }
    })

    /**
     * Sets record pending.
     *
     * @param recordPending the record pending
     */
    protected fun setRecordPending(recordPending: Boolean) {
        this@SoundEngineAct.recordPending = recordPending
    }

    /**
     * 请求录音权限
     *
     * @param savedInstanceState saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initRecorder runs before the permission request, so `recorder` is initialized before any
        // callback or lifecycle method reads it.
        initRecorder()
        requestRecordPermission()
    }

    private fun initRecorder() {
        val recorderManager = RecordEngineManager.getInstance()
        recorder = recorderManager.recorder
        recorder.setListener(recordCallback)
        // Voice activity detection is turned off on the recorder obtained from the manager.
        recorder.setVad(false)
    }

    override fun onResume() {
        super.onResume()
        if (recordPending) onResumeRecord()
    }

    /** Request record permission.  */
    private fun requestRecordPermission() {
        permissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO, 1003, true)
    }

    protected open fun onRecordStart(){
    }

    protected open fun onPauseRecord(){
    }

    protected open fun onResumeRecord(){
    }

    override fun onPause() {
        super.onPause()
        onPauseRecord()
    }

    //权限申请结果回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the helper can turn the result into onGranted or onDenied.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        recordStateHelper.release()
        // Cancels any ongoing recording; this runs after super.onDestroy.
        recorder.cancelRecord()
    }

    /**
     * Do after record result.
     *
     * @param result  the result
     * @param key     the key
     * @param trainId the train id
     * @param audio   the audio
     */
    protected open fun onRecordResult(result: RecordResult?, key: String?, trainId: String?, audio: String?) {

    }

    /**
     * Do after record error.
     *
     * @param errorMsg the error msg
     */
    protected open fun onRecordError(errorMsg: String?){

    }
}
