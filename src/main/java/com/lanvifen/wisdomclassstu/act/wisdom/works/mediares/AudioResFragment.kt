/*
 * Plays one audio resource from the activity-shared view model with MediaPlayer, showing its
 * title, cover, progress and the system music volume. initViews wires the listeners and starts
 * async preparation behind a loading dialog. Play taps call startPlayback, whose 40 ms handler
 * tick refreshes progress and whose animator spins the cover; pausePlayback, used on tap and on
 * completion, clears the tick and stops the spin. Drag flags keep the tick and volume callbacks
 * off bars the user is holding, and onDestroy releases the player and the volume monitor.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.mediares

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.plugins.AudioVolumeMonitor
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager.TeachTypeProvider
import com.lanvifen.wisdomclassstu.util.ImageLoaders
import com.lanvifen.wisdomclassstu.util.formatMinutesSeconds
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import kotlinx.android.synthetic.main.frag_audio_resource.*

class AudioResFragment : BaseFragment() {

    // Created with the fragment and released in onDestroy, so it cannot be reused after that.
    private val mediaPlayer = MediaPlayer()

    // True while the user drags the progress bar; updateProgressUi returns early so the ticker
    // does not move the thumb under the finger.
    private var seeking = false
    // True while the user drags the volume bar; initVolumeBar skips its work so volume-change
    // callbacks do not fight the drag.
    private var volumeSeeking = false
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var viewModel: MediaResViewModel
    private val handler = Handler()
    // Keeps the play event to one report, on the first play of this fragment instance.
    private var reported = false
    // Total length in milliseconds, set when preparation finishes and 0 until then.
    private var duration: Int = 0

    private val coverAnimator = ValueAnimator.ofFloat(0F, 360F)


    override fun onContextAttached(context: Context) {

    }

    override fun onDestroy() {
        super.onDestroy()
        AudioVolumeMonitor.unregister(requireActivity())
        mediaPlayer.stop()
        mediaPlayer.release()
        handler.removeCallbacksAndMessages(null)
        setCoverSpinning(false)
    }

    override fun initViews(context: Context) {
        viewModel = ViewModelProvider(requireActivity()).get(MediaResViewModel::class.java)
        audio_res_tv_name.text = viewModel.title//设置标题

        ImageLoaders.with(this).load(viewModel.extraUrl)
            .placeholder(R.drawable.ic_audio_res_cover_default)
            .error(R.drawable.ic_audio_res_cover_default)
            .into(audio_res_iv_cover)

        // Each update adds 0.60 degrees to the cover's current rotation, wrapped with % 360,
        // without reading the animator's own value, so after a cancel the spin resumes from where
        // it stopped.
        coverAnimator.repeatCount = ValueAnimator.INFINITE
        coverAnimator.repeatMode = ValueAnimator.RESTART
        coverAnimator.interpolator = LinearInterpolator()
        coverAnimator.duration = 6000L

        coverAnimator.addUpdateListener {
            audio_res_iv_cover.rotation = (audio_res_iv_cover.rotation + 0.60F) % 360
        }

        loadingDialog = LoadingDialog(requireContext()).apply {
            setBackBlocked(true)
        }

        //返回键无效

        mediaPlayer.setDataSource(viewModel.videoUrl)
        // Also runs after a retry from the error layout: stores the duration, shows position 0
        // against the total, and enables the progress bar, which stays disabled until now.
        mediaPlayer.setOnPreparedListener {
            loadingDialog.dismiss()
            duration = it.duration
            updateProgressUi(0)
            audio_res_pb_play.isEnabled = true
        }

        mediaPlayer.setOnCompletionListener {
            applyPlayButtonState(R.drawable.ic_play_solid, "播放音频", Color.WHITE, R.drawable.bg_audio_res_playing)
            pausePlayback()
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. reset followed by setDataSource puts the player back in the
        // initialized state, so the retry in showErrorLayout can call prepareAsync again.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            loadingDialog.dismiss()
            mediaPlayer.reset()
            mediaPlayer.setDataSource(viewModel.videoUrl)
            showErrorLayout()
            return@setOnErrorListener true
        }

        loadingDialog.show()
        mediaPlayer.setOnBufferingUpdateListener { player, percent ->
            loadingDialog.sendHint("加载中(${percent}%)")
        }
        mediaPlayer.prepareAsync()

        audio_res_btn_play.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                applyPlayButtonState(R.drawable.ic_play_solid, "播放音频", Color.WHITE, R.drawable.bg_audio_res_playing)
                pausePlayback()
            } else {
                applyPlayButtonState(R.drawable.ic_pause_primary, "暂停音频", Color.parseColor("#59cff0"), R.drawable.bg_audio_res_pausing)
                startPlayback()
                if (!reported) {
                    EventTrackerFactory.create().trackEventWithJson(requireContext(), "【播放音频】-点击-音频资源") {
                        put("授课类型", TeachTypeProvider.getTeachType())
                    }
                    reported = true
                }
            }
        }

        audio_res_pb_play.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is per mille of the duration: for a 200000 ms track, progress 250
                    // seeks to 200000 * 250 / 1000 = 50000 ms. The product is taken as a Long
                    // because duration * 1000 overflows Int for tracks longer than about 35.8
                    // minutes.
                    mediaPlayer.seekTo((mediaPlayer.duration.toLong() * seekBar!!.progress / 1000).toInt())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
            }

        })

        // There is no duration to seek within before onPrepared.
        audio_res_pb_play.isEnabled = false

        // Refreshes the volume bar whenever the monitor reports a change, and once now for the
        // initial state.
        AudioVolumeMonitor.register(requireActivity()).setVolumeListener(::initVolumeBar)
        initVolumeBar()


        audio_res_pb_volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val am = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The progress value is a stream volume index, because initVolumeBar sets the
                    // bar's max to the stream maximum.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                volumeSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                volumeSeeking = false
            }
        })
    }

    override fun getLayoutRes() = R.layout.frag_audio_resource

    /**
     * 初始化音量条
     */
    private fun initVolumeBar() {
        if (volumeSeeking) return
        val am = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        audio_res_pb_volume.max = maxVolume
        audio_res_pb_volume.progress = currentVolume
    }

    private fun updateProgressUi(currentPosition: Int) {
        if (seeking) {
            return
        }
        val totalSecond = duration / 1000
        audio_res_tv_play_total.text = formatMinutesSeconds(totalSecond)
        audio_res_tv_play_current.text = formatMinutesSeconds(currentPosition / 1000)
        // Example: position 50000 ms of 200000 ms gives 0.25 * 1000 = 250 on the per-mille bar.
        audio_res_pb_play.progress = (currentPosition.toFloat() / duration * 1000).toInt()
    }

    private fun showErrorLayout() {
        audio_res_layout_error.visibility = View.VISIBLE
        // Retries with the same player, which the error listener has already reset and given its
        // data source again.
        audio_res_layout_error.setOnClickListener {
            mediaPlayer.prepareAsync()
            loadingDialog.show()
            audio_res_layout_error.visibility = View.GONE
        }
    }

    /**
     * 启动播放
     */
    private fun startPlayback() {
        mediaPlayer.start()
        startProgressTicker()
        setCoverSpinning(true)
    }

    /**
     * 启动进度监听
     */
    private fun startProgressTicker() {
        // Updates now, then reposts itself every 40 ms until pausePlayback or onDestroy removes
        // all handler callbacks.
        updateProgressUi(mediaPlayer.currentPosition)
        handler.postDelayed({
            startProgressTicker()
        }, 40L)
    }

    /**
     * 暂停播放
     */
    private fun pausePlayback() {
        mediaPlayer.pause()
        handler.removeCallbacksAndMessages(null)
        setCoverSpinning(false)
    }

    /**
     * 设置旋转状态
     */
    private fun setCoverSpinning(spinning: Boolean) {
        if (spinning) coverAnimator.start()
        else coverAnimator.cancel()
    }

    private fun applyPlayButtonState(iconRes: Int, text: String, textColor: Int, btnBgRes: Int) {
        audio_res_tv_play.text = text
        audio_res_tv_play.setTextColor(textColor)
        audio_res_btn_play.setBackgroundResource(btnBgRes)
        audio_res_iv_play.setBackgroundResource(iconRes)
    }
}
