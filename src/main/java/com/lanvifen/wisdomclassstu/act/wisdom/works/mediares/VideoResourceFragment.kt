/*
 * Runs a video playback page that takes its title and address from the activity-scoped
 * MediaResourceViewModel and wires the player to play/pause, rotate, seek and volume controls. A
 * blocking loading dialog stays up until the player reports prepared or an error, and the play
 * button stays disabled until prepared. While playing, a Handler reposts a progress refresh every
 * 40 ms; pausing clears every pending callback, which ends that loop. The seeking and
 * volumeSeeking flags stop timed or system-driven updates from overwriting a bar the user is
 * dragging.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.mediares

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.plugins.AudioVolumeMonitor
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.formatMinutesSeconds
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import kotlinx.android.synthetic.main.frag_video_resource.*

/**
 * 视频资源页
 */
class VideoResourceFragment : BaseFragment() {

    private lateinit var mViewModel: MediaResourceViewModel

    override fun getLayoutId(): Int = R.layout.frag_video_resource

    override fun onAttachCompat(context: Context) {}

    override fun initView(context: Context) {
        // Scoped to the activity, so this is the instance the host filled in; playUrl picks
        // videoUrl when it ends in "mp4", else httpUrl when it starts with "http", else videoUrl.
        mViewModel = ViewModelProvider(requireActivity()).get(MediaResourceViewModel::class.java)
        // Re-enabled only in the prepared listener, so start cannot be triggered before the source
        // is prepared.
        video_res_iv_ctrl_play.isEnabled = false
        video_res_tv_title.text = mViewModel.title

        val loadingDialog = LoadingDialog(context).apply {
            setBackBlocked(true)
            show()
        }
        video_res_ijkplayer.apply {
            setVideoPath(mViewModel.playUrl)
            setOnCompletionListener {
                pausePlaybackUi()
                refreshProgressUi()
            }
            setOnErrorListener { _, _, _ ->
                loadingDialog.dismiss()
                updateErrorLayer(true)
                true
            }
            setOnPreparedListener {
                video_res_iv_ctrl_play.isEnabled = true
                loadingDialog.dismiss()
                refreshProgressUi()
            }
            setOnClickListener {
                toggleControlsUi()
            }
        }
        // // ◇ 处理播放错误 - 点击错误层重新播放
        video_res_layout_error.setOnClickListener {
            updateErrorLayer(false)
            // Retrying only hides the error layer and calls start again; the loading dialog is not
            // shown a second time.
            video_res_ijkplayer?.start()
        }
        // // ◇ 播放暂停
        video_res_iv_ctrl_play.setOnClickListener {
            if (video_res_ijkplayer.isPlaying) {
                pausePlaybackUi()
            } else {
                startPlaybackUi()
                // The event is tracked only on the first start in this fragment instance; later
                // starts skip it.
                if (!playRecorded) {
                    EventTrackerFactory.create().trackEventWithJson(requireContext(),
                        "【播放视频】-点击-视频资源") { put("授课类型", LanManager.instance.getStatusLabel()) }
                    playRecorded = true
                }
            }
        }
        // // ◇ 旋转视频
        video_res_iv_ctrl_rotate.setOnClickListener {
            // Kotlin's % keeps the dividend's sign, so rotation cycles 0, -90, -180, -270, then
            // -360 % 360 = 0.
            rotation = (rotation - 90) % 360
            video_res_ijkplayer.setVideoRotation(rotation)
        }
        // // ◇ 音量控制
        video_res_iv_ctrl_volume.setOnClickListener {
            with(video_res_fl_ctrl_volume) {
                if (visibility == View.VISIBLE) {
                    visibility = View.INVISIBLE
                    video_res_iv_ctrl_volume.setBackgroundResource(R.drawable.ic_volume_small)
                } else {
                    visibility = View.VISIBLE
                    video_res_iv_ctrl_volume.setBackgroundResource(R.drawable.ic_volume_primary)
                }
            }
        }
        // // ◇ 视频进度控制
        video_res_pb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    video_res_ijkplayer.apply {
                        // Progress is read as per mille of the duration, matching
                        // refreshProgressUi; e.g. 250 of a 200000 ms video seeks to 50000 ms. The
                        // Long product avoids Int overflow, since 1000 × 3600000 exceeds Int
                        // range.
                        val seekTime = (progress.toLong() * duration / 1000).toInt()
                        DebugLog.logError(seekTime.toString())
                        video_res_ijkplayer.seekTo(seekTime)
                    }
                }
            }
        })
        video_res_pb_ctrl_volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                volumeSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                volumeSeeking = false
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val audioManager: AudioManager =
                        requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Progress maps straight to a volume index because syncVolumeBar sets the
                    // bar's max to the stream's max; FLAG_SHOW_UI also shows the system volume
                    // panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI)
                }
            }
        })
        // Sets the bar once before the monitor starts pushing later system volume changes.
        syncVolumeBar()
        // // ◇ 系统音量监听
        AudioVolumeMonitor.register(requireActivity())
            .setVolumeListener { syncVolumeBar() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The monitor is unregistered and the player released only when the activity is finishing.
        if (requireActivity().isFinishing) {
            AudioVolumeMonitor.unregister(requireActivity())
            // // ◇ 释放内存
            video_res_ijkplayer.release(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Also stops the progress loop, since pausePlaybackUi clears the handler.
        pausePlaybackUi()
    }

    private fun pausePlaybackUi() {
        video_res_ijkplayer.pause()
        video_res_iv_ctrl_play.setBackgroundResource(R.drawable.ic_play_small)
        // Passing null removes every queued callback, including the pending scheduleProgressUpdate
        // repost.
        handler.removeCallbacksAndMessages(null)
    }

    private fun startPlaybackUi() {
        video_res_iv_ctrl_play.setBackgroundResource(R.drawable.ic_pause_small)
        video_res_ijkplayer.start()
        // Starts the self-reposting refresh chain; it keeps running until pausePlaybackUi clears
        // the handler.
        scheduleProgressUpdate()
    }

    private fun updateErrorLayer(show: Boolean) {
        video_res_layout_error.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleControlsUi() {
        if (video_res_tv_title.visibility == View.VISIBLE) {
            video_res_tv_title.visibility = View.GONE
            video_res_layout_ctrl.visibility = View.GONE
        } else {
            video_res_tv_title.visibility = View.VISIBLE
            video_res_layout_ctrl.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshProgressUi() {
        // Leaves the text and bar alone mid-drag so the thumb does not jump back under the user's
        // finger.
        if (seeking) {
            return
        }
        // Integer division drops milliseconds, e.g. 125400 ms shows as 125 s.
        val progress = video_res_ijkplayer.currentPosition / 1000
        val duration = video_res_ijkplayer.duration / 1000
        video_res_tv_ctrl_progress.text =
            progress.formatMinutesSeconds() + "/" + duration.formatMinutesSeconds()
        // Float division keeps the fraction, e.g. 30000 / 120000 × 1000 = 250.
        video_res_pb.progress =
            (video_res_ijkplayer.currentPosition.toFloat() / video_res_ijkplayer.duration * 1000).toInt()
    }

    private fun syncVolumeBar() {
        // Skipped while the user drags the volume bar, so system callbacks don't fight the drag.
        if (volumeSeeking) {
            return
        }
        val audioManager: AudioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The max is set before the progress so the new volume is not clamped to an older, smaller
        // max.
        video_res_pb_ctrl_volume.max = maxVolume
        video_res_pb_ctrl_volume.progress = volume
    }

    private var seeking = false                     // ◇ 是否正在拖动播放进度
    private var volumeSeeking = false               // ◇ 是否正在拖动音量
    private var rotation = 0                        // ◇ 视频旋转角度
    private var playRecorded = false                // ◇ 是否已经埋点

    // Created without an explicit Looper, so it posts to the thread that constructs the fragment.
    private val handler = Handler()

    /**
     * 播放进度更新
     */
    private fun scheduleProgressUpdate() {
        refreshProgressUi()
        // A 40 ms delay gives about 25 refreshes per second while playing.
        handler.postDelayed(Runnable {
            this@VideoResourceFragment.scheduleProgressUpdate()
        }, 40L)
    }
}
