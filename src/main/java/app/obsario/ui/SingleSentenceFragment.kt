/*
 * Runs a single-sentence recording screen against the same activity-scoped
 * SpeechPracticePresenter. A countdown dialog opens first. Observers then show the sentence and
 * toggle a frame animation while audio plays. Volume samples feed the waveform, and dots replace
 * it while evaluation runs. A score is shown by shrinking an enlarged temporary number onto the
 * final score label. Tapping the waveform toggles recording, and when recording becomes false the
 * fragment replaces itself with WorkObsaRioFragment.
 */
package app.obsario.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.reading.LayoutFragment
import app.resource.DrawableIds
import app.resource.LayoutRes
import app.resource.ViewIds
import com.lanvifen.worklib.utils.playFrameAnimation
import com.lanvifen.worklib.utils.removeFrameAnimation
import com.lanvifen.worklib.widget.CountdownDialog
import com.lanvifen.worklib.widget.DotPollingView
import com.lanvifen.worklib.widget.WaveProgressView

/**
 * 单句跟读界面 Fragment
 *
 * 显示单条句子，用户点击录音，波形显示，
 * 评估中显示 DotPollingView，结束后显示分数。
 */
class SingleSentenceFragment : LayoutFragment() {

    override val layoutId: Int
        get() = LayoutRes.work_single_sentence

    private lateinit var viewModel: SpeechPracticePresenter

    // ── 生命周期 ─────────────────────────────────────────────────

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProvider(requireActivity()).get(SpeechPracticePresenter::class.java)
    }

    override fun releaseViews() {
    }

    override fun onDestroyView() {
        // Stops a running score animation while the view still exists, before super tears it down.
        requireView().findViewById<TextView>(ViewIds.wss_tv_score_temp).animate().cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 弹出倒计时弹窗
        showStartDialog()

        // ── 观察 recording，结束后跳转 ──────────────────────
        viewModel.recording.observe(viewLifecycleOwner) { recording ->
            // 录音结束 → 跳转到下一界面
            if (recording == false) {
                showResultFragment()
            }
        }

        // ── 句子文本 ───────────────────────────────────────────
        viewModel.currentTitle.observe(viewLifecycleOwner) { text ->
            view.findViewById<TextView>(ViewIds.wss_tv_text).text = text
        }

        viewModel.playing.observe(viewLifecycleOwner) { playing ->
            if (playing) {
                // The frame animation starts while playing; stopping it passes a different
                // drawable id than the one started.
                requireView().findViewById<ImageView>(ViewIds.wss_cpv)
                    .playFrameAnimation(DrawableIds.anim_ic_playing)
            } else {
                requireView().findViewById<ImageView>(ViewIds.wss_cpv)
                    .removeFrameAnimation(DrawableIds.ic_playing_anim_2)
            }
        }

        // ── 实时波形数据（音量 + 录音进度） ─────────────────────
        viewModel.volumeState.observe(viewLifecycleOwner) { state ->
            // 音量波动
            requireView().findViewById<WaveProgressView>(ViewIds.wss_wpv).addWave(state.volume)
            // 录音进度
            requireView().findViewById<WaveProgressView>(ViewIds.wss_wpv).setProgress(state.percent)
            // 评估中 → 隐藏波形，显示波动点
            if (state.evaluating) {
                // Entering evaluation hides the waveform and clears its bars, so a later recording
                // starts from an empty wave.
                requireView().findViewById<WaveProgressView>(ViewIds.wss_wpv).visibility = View.GONE
                requireView().findViewById<WaveProgressView>(ViewIds.wss_wpv).reset()

                requireView().findViewById<DotPollingView>(ViewIds.wss_dpv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<DotPollingView>(ViewIds.wss_dpv).visibility = View.GONE
            }
        }

        viewModel.scoreResult.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            val finalView = requireView().findViewById<TextView>(ViewIds.wss_tv_score)
            // Offsets are differences of left/top positions, e.g. final left 400 and temp left 100
            // give translateX 300.
            val endLocationX = finalView.left
            val tempView = requireView().findViewById<TextView>(ViewIds.wss_tv_score_temp)
            val translateX = endLocationX - tempView.left
            val endLocationY = finalView.top
            val translateY = endLocationY - tempView.top
            // The temp score starts four times its size, opaque and unmoved, and shrinks to 0.3 as
            // it moves onto the final score over 200 ms.
            tempView.scaleX = 4f
            tempView.scaleY = 4f
            tempView.alpha = 1f
            tempView.translationY = 0f
            tempView.visibility = View.VISIBLE
            requireView().findViewById<WaveProgressView>(ViewIds.wss_wpv).visibility = View.GONE
            tempView.text = "${result.score}"
            finalView.text = "${result.score}"
            // translationX is set to an absolute target while translationYBy adds to the current
            // value; translationY was reset to 0 above, so both end at the computed offsets.
            tempView.animate().scaleX(0.3f).scaleY(0.3f).alpha(0.3f).translationX(translateX.toFloat()).translationYBy(translateY.toFloat()).setDuration(200).setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // At the end the real score label appears under the shrunken copy and the
                        // playback icon is hidden.
                        requireView().findViewById<TextView>(ViewIds.wss_tv_score).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(ViewIds.wss_cpv).visibility =
                            View.GONE
                    }

                }
            ).start()
        }

        requireView().findViewById<WaveProgressView>(ViewIds.wss_wpv).setOnClickListener {
            // Tapping the waveform starts or stops recording in the presenter; the recording
            // observer above reacts to the stop.
            viewModel.toggleRecording()
        }
    }

    // ── 倒计时弹窗 ────────────────────────────────────────────────

    /**
     * 弹出倒计时弹窗
     */
    private fun showStartDialog() {
        val countdownDialog = CountdownDialog(
            requireContext(),
            CountdownFinishListener
        )
        countdownDialog.showStage(1)
        countdownDialog.startCountdown()
        countdownDialog.show()
    }

    private object CountdownFinishListener : CountdownDialog.OnCountdownFinishListener {
        override fun onFinish3() {
        }

    }

    /**
     * 替换为下一个 Fragment
     */
    private fun showResultFragment() {
        requireActivity().supportFragmentManager.beginTransaction().apply {
            // Committed asynchronously into wc_layout, replacing this fragment.
            replace(ViewIds.wc_layout, WorkObsaRioFragment())
            commit()
        }
    }
}
