/*
 * Plays a screen-sync stream full screen through LibVLC, under a mask that shows syncing, failure
 * and retry states. onCreate builds the player, wires its events and the retry controls, then
 * plays the URL from the intent; getStatus may replace that URL later. Each retry arms a 10-second
 * timeout on the handler. A Playing event cancels the timeout and hides the mask, while an error,
 * a Stopped event or the timeout shows a reconnect hint.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.util.isNetConnected
import com.lanvifen.wisdomclassstu.util.logError
import com.lanvifen.wisdomclassstu.util.setRealFullScreen
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import kotlinx.android.synthetic.main.activity_vlclive.*
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

/**
 * 使用 VLC 播放同屏直播流。
 */
class VLCLiveAct : BaseOnClassAct() {

    /**
     * Built in onCreate on top of libVlc and released in onDestroy; every call on it goes through
     * ?. so none fails while it is null.
     */
    private var player: MediaPlayer? = null

    private var libVlc: LibVLC? = null

    /**
     * Carries only the 10-second reconnect timeout; removeCallbacksAndMessages(null) clears it.
     */
    private val handler = Handler()

    override fun pauseHw() {
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }

    /**
     * Status 104 carries a new stream URL in extraInfo, which replaces streamUrl so later retries
     * and onStart use it; any other status closes the screen and returns false.
     */
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        if (status == 104) {
            streamUrl = extraInfo
            MdmController.addUrlWhiteList(context = this, whitelist = arrayListOf(streamUrl))
            if (extraInfo.isBlank()) showToast(this@VLCLiveAct, "同屏地址获取失败，请联系教师解决")
            playUrl(streamUrl)
            return true
        } else {
            finish()
            return false
        }

    }

    /**
     * Empty until set from the intent or by getStatus; resumePlayback always replays this value.
     */
    private var streamUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vlclive)
        setRealFullScreen(this)

        // The -vvv option asks LibVLC for verbose logging.
        val vlc = LibVLC(this, arrayListOf("-vvv")).also { libVlc = it }
        player = MediaPlayer(vlc).also {
            it.videoScale = MediaPlayer.ScaleType.SURFACE_BEST_FIT
            // Renders into live_vlc_view with no display manager, subtitles on and a surface
            // rather than a texture view.
            it.attachViews(live_vlc_view, null, true, false);
            it.setEventListener(object : MediaPlayer.EventListener {
                override fun onEvent(event: MediaPlayer.Event) {
                    when (event.type) {
                        // Playing is the only event that cancels the timeout and clears the mask.
                        MediaPlayer.Event.Playing -> {
                            logError("Playing~", "asdasdasd")
                            reportEvent("cb-playing")
                            hideRetryState()
                        }
                        // Error and Stopped both end in the reconnect hint; the remaining events
                        // are only logged.
                        MediaPlayer.Event.EncounteredError -> {
                            logError("EncounteredError~", "asdasdasd")
                            showReconnectHint(0)
                        }
                        MediaPlayer.Event.Stopped -> {
                            logError("Stopped~", "asdasdasd")
                            reportEvent("cb-stop")
                            showReconnectHint(0)
                        }

                        MediaPlayer.Event.MediaChanged -> logError("MediaChanged~", "asdasdasd")
                        MediaPlayer.Event.Opening -> logError("Opening~", "asdasdasd")
                        MediaPlayer.Event.Paused -> logError("Paused~", "asdasdasd")
                        MediaPlayer.Event.EndReached -> logError("EndReached~", "asdasdasd")
                        MediaPlayer.Event.ESAdded -> logError("ESAdded~", "asdasdasd")
                        MediaPlayer.Event.ESDeleted -> logError("ESDeleted~", "asdasdasd")
                        MediaPlayer.Event.ESSelected -> logError("ESSelected~", "asdasdasd")

                    }

                }
            })

        }
        live_iv_sync.setOnClickListener {
            showLoadingDialog()
            resumePlayback()
        }
        live_mask_btn_retry.setOnClickListener {
            showLoadingDialog()
            resumePlayback()
        }
        hideMask()

        streamUrl = intent.getStringExtra("liveUrl") ?: ""
        MdmController.addUrlWhiteList(context = this, whitelist = arrayListOf(streamUrl))
        // An empty extra only raises a toast here, though onStart will still call resumePlayback.
        if (streamUrl != "") {
            playUrl(streamUrl)
        } else showToast(this@VLCLiveAct, "同屏地址获取失败，请联系教师解决")

    }


    /**
     * The player is stopped and released before the LibVLC it was built from, and the pending
     * timeout is dropped so showReconnectHint cannot run after teardown.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        player?.stop()
        player?.release()
        libVlc?.release()
        handler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("SetTextI18n")
    private fun reportEvent(eventCallback: String) {
    }

    /**
     * Runs after onCreate and on each return to the foreground, replaying streamUrl behind the
     * syncing mask.
     */
    override fun onStart() {
        super.onStart()
        resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        player?.stop()
    }

    private var dialog: LoadingDialog? = null

    private fun showLoadingDialog() {
        // Cancelling first keeps only one timeout pending, so repeated taps restart the 10-second
        // window instead of stacking hints.
        handler.removeCallbacksAndMessages(null)
        hideMask()
        if (dialog == null) {
            dialog = LoadingDialog(this).apply {
                setHint("")
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        dialog?.show()
        // With no Playing event within 10000 ms, the dialog closes and the retry mask appears.
        handler.postDelayed({ showReconnectHint(0) }, 10000)
    }

    private fun showSyncing() {
        live_mask_tv_msg.text = "正在接收同屏…"
        live_mask_btn_retry.visibility = View.GONE
        live_mask_status.visibility = View.VISIBLE
        live_iv_sync.visibility = View.GONE
    }

    private fun showMaskMessage(hint: String) {
        live_mask_tv_msg.text = hint
        live_mask_btn_retry.visibility = View.VISIBLE
        live_mask_status.visibility = View.VISIBLE
        live_iv_sync.visibility = View.GONE
    }

    private fun playUrl(url: String) {
        player?.play(Uri.parse(url))
    }

    /**
     * Unlike playUrl, this also shows the syncing mask and always uses streamUrl.
     */
    private fun resumePlayback() {
        showSyncing()
        player?.play(Uri.parse(streamUrl))
    }

    private fun dismissDialog() {
        dialog?.dismiss()
    }

    private fun hideMask() {
        live_mask_status.visibility = View.GONE
        live_iv_sync.visibility = View.VISIBLE
    }

    /**
     * The text depends on isNetConnected and ends with tryTimes in brackets; every shown caller
     * passes 0.
     */
    private fun showReconnectHint(tryTimes: Int) {
        dismissDialog()
        val hint = if (isNetConnected(this)) "连接中断，请稍后再试(${tryTimes})"
        else "连接中断，请检查网络后重试($tryTimes)"
        showMaskMessage(hint)
    }

    /**
     * Cancels the timeout before hiding things so it cannot reopen the hint once playback has
     * started.
     */
    private fun hideRetryState() {
        handler.removeCallbacksAndMessages(null)
        dismissDialog()
        hideMask()
    }
}
