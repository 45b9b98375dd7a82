/*
 * Shows one sentence in a portrait layout and links its views to a presenter that is shared
 * through the activity's ViewModelProvider, so every fragment of that activity sees the same
 * state. onAttach fetches the presenter before onViewCreated registers its observers. Those
 * observers are bound to viewLifecycleOwner and push the title, play, replay, volume and score
 * values into the views. Clicks on the interrupt icon, the mode row and the record ring write back
 * to the presenter. When recording becomes false, the content container is replaced with another
 * fragment.
 */
package app.obsario.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.reading.LayoutFragment
import app.resource.LayoutRes
import app.resource.SentenceType
import app.resource.ViewIds
import com.lanvifen.worklib.utils.dpToPx
import com.lanvifen.worklib.widget.CircleProgressViewPortrait
import com.lanvifen.worklib.widget.ModeMenu

class SingleSentencePortraitFragment : LayoutFragment() {
    override val layoutId = LayoutRes.work_single_sentence_portrait
    /**
     * Assigned in onAttach, so it is ready before onViewCreated reads it; any earlier access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel : SpeechPracticePresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity rather than the fragment, so the same instance outlives this
        // fragment being replaced.
        viewModel = ViewModelProvider(requireActivity()).get(SpeechPracticePresenter::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden once here, and none of the observers below make it visible again.
        requireView().findViewById<TextView>(ViewIds.rvitem_tv_origin_zh).visibility = View.GONE

        viewModel.recording.observe(viewLifecycleOwner) {
            // Comparing with false means a null value does nothing. LiveData sends its current
            // value when the observer becomes active, so if recording is already false the content
            // is replaced as soon as the view is created.
            if (it == false) {
                replaceContent()
            }
        }

        viewModel.currentTitle.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(ViewIds.rvitem_tv_origin).text = it
        }

        viewModel.playProgress.observe(viewLifecycleOwner) {
            requireView().findViewById<CircleProgressViewPortrait>(ViewIds.hw_play_o).setProgress(it)
        }

        requireView().findViewById<ImageView>(ViewIds.hw_interrupt_iv).setOnClickListener {
            viewModel.finished.value = true
        }

        requireView().findViewById<LinearLayout>(ViewIds.hw_mode_ll).setOnClickListener {
            // The `it!!` throws if the menu reports a null mode.
            ModeMenu(context, true, SentenceType.MAKE_SENTENCE, viewModel.mode).run {
                setModeSelectListener {
                    viewModel.changeMode(it!!)
                }
                // The menu hangs from the mode row, 12dp to the left and 24dp down; `context!!`
                // throws if the fragment has been detached.
                showAsDropDown(
                    requireView().findViewById(ViewIds.hw_mode_ll),
                    -dpToPx(12F, this@SingleSentencePortraitFragment.context!!),
                    dpToPx(24F, this@SingleSentencePortraitFragment.context!!)
                )
            }
        }

        viewModel.replayProgress.observe(viewLifecycleOwner) {
            requireView().findViewById<CircleProgressViewPortrait>(ViewIds.hw_play_r).setProgress(it)
        }

        viewModel.volumeState.observe(viewLifecycleOwner) {
            requireView().findViewById<CircleProgressViewPortrait>(ViewIds.hw_record).setProgress(it.percent)
        }

        viewModel.scoreResult.observe(viewLifecycleOwner) {
            // A null result is ignored; a negative score leaves the label in whatever state it had
            // before.
            it ?: return@observe
            if (it.score >= 0) {
                requireView().findViewById<TextView>(ViewIds.rvitem_tv_score).run {
                    visibility = View.VISIBLE
                    text = it.score.toString()
                }
            }

        }


        requireView().findViewById<CircleProgressViewPortrait>(ViewIds.hw_record).setOnClickListener {
            viewModel.toggleRecording()
        }
    }

    override fun releaseViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun replaceContent() {
        // Uses commit(), so the swap runs later on the main thread, and it throws
        // IllegalStateException if called after the activity has saved its state.
        requireActivity().supportFragmentManager.beginTransaction().run {
            replace(ViewIds.wc_layout, ObsaRioFragment())
            commit()
        }
    }
}
