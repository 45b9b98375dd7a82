/*
 * Shows the sentence-reading exercise as a vertical list backed by the activity-scoped
 * ReadSentenceViewModel. User actions go into the ViewModel: record taps, mode choice and
 * interrupt. Its LiveData comes back as adapter calls for the selected row, playback and replay
 * progress, recording volume, score and translation visibility. Nothing plays until the countdown
 * dialog opened from onViewCreated finishes and calls resume, which starts the ViewModel's advance
 * loop.
 */
package app.work.sentence.landscape

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reading.ReadingStrategy
import app.resource.LayoutRes
import app.resource.SentenceType
import app.resource.ViewIds
import com.lanvifen.worklib.utils.dpToPx
import com.lanvifen.worklib.widget.CountdownDialog
import com.lanvifen.worklib.widget.ModeMenu
import work.model.ReadSentenceItem

class ReadSentenceFragment2 : Fragment(), ReadSentenceAdapter.ItemClickListener {

    private lateinit var viewModel: ReadSentenceViewModel
    private lateinit var adapter: ReadSentenceAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The ViewModel comes from the activity's store, so it outlives this fragment's view, and
        // its content must already be set when onViewCreated reads it.
        viewModel = ViewModelProvider(requireActivity()).get(ReadSentenceViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.work_read_sentence_protrait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.modeName.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(ViewIds.hw_mode_switch_tv).text = it
        })
        // content must be non-null here or the !! throws, and the cast fails if its list is not an
        // ArrayList.
        adapter = ReadSentenceAdapter(viewModel.content!!.content as ArrayList<ReadSentenceItem>)
        requireView().findViewById<RecyclerView>(ViewIds.wrs_rv).layoutManager =
            LinearLayoutManager(
                requireContext(), RecyclerView.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(ViewIds.wrs_rv).adapter = adapter
        adapter.setItemClickListener(this)
        // Interrupt only sets the finished flag on the shared ViewModel; this fragment stops no
        // playback or recording itself.
        requireView().findViewById<ImageView>(ViewIds.hw_interrupt_iv).setOnClickListener {
            viewModel.finished.value = true
        }
        requireView().findViewById<LinearLayout>(ViewIds.hw_mode_ll).setOnClickListener {
            // The menu is built with the current mode; a selection goes to changeMode, where the
            // !! throws if the menu reports a null strategy.
            val menu = ModeMenu(
                context, true,
                SentenceType.MAKE_SENTENCE, viewModel.mode
            )
            menu.setOnModeSelectListener(object : ModeMenu.ModeSelectListener {
                override fun onModeSelected(strategy: ReadingStrategy?) {
                    viewModel.changeMode(strategy!!)
                }
            })
            // The drop-down offsets of -12dp and 24dp are converted to pixels for the device's
            // density.
            menu.showAsDropDown(
                requireView().findViewById<LinearLayout>(ViewIds.hw_mode_ll),
                -dpToPx(12F, context!!), dpToPx(24F, context!!)
            )
        }
        // The countdown is opened before the observers below are registered; the sentence loop
        // starts only from its onFinish3 callback.
        showConfirmDialog()
        // Each index change selects and scrolls to that row; completeWork sets the index to -1,
        // and that value reaches the adapter and scrollToPosition too.
        viewModel.currentIndex.observe(viewLifecycleOwner, Observer {
            adapter.setSelectedIndex(it)
            requireView().findViewById<RecyclerView>(ViewIds.wrs_rv).scrollToPosition(it)
        })
        viewModel.sentenceProgress.observe(viewLifecycleOwner, Observer {
            adapter.setPlayOProgress(it)
        })
        viewModel.itemState.observe(viewLifecycleOwner, Observer {
            adapter.updateRecord(it)
        })
        viewModel.resultState.observe(viewLifecycleOwner, Observer {
            adapter.updateResult(it)
        })
        viewModel.replayProgress.observe(viewLifecycleOwner, Observer {
            adapter.setRecordPercent(it)
        })
        viewModel.running.observe(viewLifecycleOwner, Observer {
            adapter.setShowTranslation(it)
        })
        // started and running are set only after the view is wired; the sentence loop itself still
        // waits for the countdown.
        viewModel.started.value = true
        viewModel.setRunning(true)
    }

    /**
     * Starts the countdown at stage 1; onFinish3 is this screen's only call into viewModel.resume.
     */
    private fun showConfirmDialog() {
        val countdownDialog =
            CountdownDialog(requireContext(), object : CountdownDialog.OnCountdownFinishListener {
                override fun onFinish3() {
                    viewModel.resume()
                }
            })
        countdownDialog.showStage(1)
        countdownDialog.startCountdown()
        countdownDialog.show()
    }

    override fun onPlayClicked() {
        viewModel.skipToNext()
    }

    /**
     * One button both starts and stops: toggleRecording stops a running recorder, and otherwise
     * advances from the current sentence.
     */
    override fun onRecordClicked() {
        viewModel.toggleRecording()
    }
}
