/*
 * Plays a live stream in an IjkVideoView. The address comes from the intent extra "liveUrl" or,
 * later, from a status 104 message. playVideo shows a connecting mask and starts the player.
 * onPrepared hides the mask and shows the sync button, while onError restarts once without notice
 * and then shows an error mask with a retry button. The sync button restarts the same address
 * behind a loading dialog instead of the mask.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanvifen.ekplayer.widget.media.IjkVideoView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.isNetConnected
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import tv.danmaku.ijk.media.player.IMediaPlayer

class IJKLiveAct : BaseOnClassAct() {
    private var loadingDialog: LoadingDialog? = null

    /**
     * Counts restarts in the current error run and is reset only after the error mask appears.
     * onPrepared leaves it untouched, so a restart used before a successful start still counts
     * against later errors.
     */
    private var retryCount = 0
    /**
     * With 1, the first error restarts playback and the second shows the error mask.
     */
    private val maxRetries = 1

    // 缓存同屏地址
    private var liveUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ijklive)
        // 从意图获取同屏地址
        liveUrl = intent.getStringExtra("liveUrl") ?: ""
        // An empty address skips playback, but the listeners and buttons below are still set up.
        if (liveUrl != "") playVideo(liveUrl)
        else showToast("同屏地址获取失败，请联系教师解决")
        setupPlayerListeners()
        // Retries the cached address with the connecting mask, not the loading dialog.
        findViewById<EkButton>(R.id.live_mask_btn_retry).setOnClickListener { playVideo(liveUrl) }
        findViewById<FrameLayout>(R.id.live_iv_sync).setOnClickListener {
            retryPlayback()
        }
    }

    /**
     * The loading dialog is dismissed before super.onDestroy, and the player is stopped and
     * released after it.
     */
    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
        findViewById<IjkVideoView>(R.id.live_ijk_view).stopPlayback()
        findViewById<IjkVideoView>(R.id.live_ijk_view).release(true)
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }

    override fun pauseHw() {
    }

    /**
     * Status 104 replaces the address and plays it even when blank, after a toast, then returns
     * true. Any other status finishes the activity and returns false.
     */
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        if (status == 104) {
            this.liveUrl = extraInfo
            if (extraInfo.isBlank()) {
                showToast("同屏地址获取失败，请联系教师解决")
            }
            playVideo(liveUrl)
            return true
        } else {
            finish()
        }
        return false
    }

    protected override fun showQuitWarning() {

    }


    private fun playVideo(url: String) {
        showConnectingMask()
        val videoView = findViewById<IjkVideoView>(R.id.live_ijk_view)
        videoView.setVideoPath(url)
        videoView.start()
    }

    private fun retryPlayback() {
        showLoadingDialog()
        val videoView = findViewById<IjkVideoView>(R.id.live_ijk_view)
        videoView.setVideoPath(liveUrl)
        videoView.start()
    }

    private fun setupPlayerListeners() {
        findViewById<IjkVideoView>(R.id.live_ijk_view).run {
            initRenders()
            // Returning true marks the error as handled by this listener.
            setOnErrorListener(object : IMediaPlayer.OnErrorListener {
                override fun onError(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
                    DebugLog.logDebug("onError callback: p2=$what, p3=$extra")
                    if (retryCount < maxRetries) {
                        this@IJKLiveAct.findViewById<IjkVideoView>(R.id.live_ijk_view).run {
                            setVideoPath(liveUrl)
                            start()
                        }
                        retryCount++
                    } else {
                        dismissLoading()
                        // The message depends on isNetConnected and appends the player's what
                        // code, e.g. "(…-10000)" style values as reported.
                        val errorMessage = if (isNetConnected(this@IJKLiveAct)) "连接中断，请稍后再试($what)" else "连接中断，请检查网络后重试($what)"
                        showErrorMask(errorMessage)
                        retryCount = 0
                    }
                    return true
                }
            })
            setOnPreparedListener(object : IMediaPlayer.OnPreparedListener {
                override fun onPrepared(player: IMediaPlayer?) {
                    DebugLog.logDebug("onPrepared callback")
                    showVideoView()
                    dismissLoading()
                }
            })
            // Only logs; returning false leaves info events unhandled.
            setOnInfoListener(InfoLogListener)
        }
    }

    private object InfoLogListener : IMediaPlayer.OnInfoListener {
        override fun onInfo(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
            DebugLog.logDebug("onInfo callback: a=$what, b=$extra")
            return false
        }
    }

    /**
     * Hides both the retry and sync buttons, so no retry can start while connecting.
     */
    private fun showConnectingMask() {
        findViewById<TextView>(R.id.live_mask_tv_msg).text = "正在接收同屏…"
        findViewById<EkButton>(R.id.live_mask_btn_retry).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.live_mask_status).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.live_iv_sync).visibility = View.GONE
    }

    private fun showErrorMask(message: String) {
        findViewById<TextView>(R.id.live_mask_tv_msg).text = message
        findViewById<EkButton>(R.id.live_mask_btn_retry).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.live_mask_status).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.live_iv_sync).visibility = View.GONE
    }

    private fun showVideoView() {
        findViewById<ConstraintLayout>(R.id.live_mask_status).visibility = View.GONE
        findViewById<FrameLayout>(R.id.live_iv_sync).visibility = View.VISIBLE
    }

    /**
     * Built once with an empty hint and reused, since dismissLoading does not clear the field.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this@IJKLiveAct).apply {
                setHint("")
            }
        }
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
