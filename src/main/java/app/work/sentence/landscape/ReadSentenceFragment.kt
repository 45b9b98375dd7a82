/*
 * Hosts the read-aloud sentence list and connects it to a ViewModel shared with the activity. Once
 * the view exists, it builds SentenceResultAdapter over the ViewModel's sentence list and routes
 * the adapter's play and record clicks to skipToNext and toggleRecording. It then shows a
 * countdown dialog whose finish calls resume. Finally it observes the current index, playing flag,
 * record status and result LiveData, passing each value to the adapter and scrolling to the
 * selected sentence.
 */
package app.work.sentence.landscape

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.LayoutRes
import app.resource.ViewIds
import work.model.ReadSentenceItem
import app.workdata.WorkDataRecordResult
import app.workdata.WorkDataRecordStatus
import com.lanvifen.worklib.widget.CountdownDialog

class ReadSentenceFragment : Fragment() {

    /**
     * Each of these three observers only forwards its LiveData value to the adapter it was built
     * with.
     */
    private class ScoreObserver(private val adapter: SentenceResultAdapter) :
        Observer<WorkDataRecordResult> {

        override fun onChanged(it: WorkDataRecordResult) {
            adapter.addResult(it)
        }
    }

    private class RecordObserver(private val adapter: SentenceResultAdapter) :
        Observer<WorkDataRecordStatus> {
        override fun onChanged(it: WorkDataRecordStatus) {
            adapter.updateProgress(it)

        }
    }

    private class BooleanObserver(private val adapter: SentenceResultAdapter) : Observer<Boolean> {

        override fun onChanged(it: Boolean) {
            adapter.setPlaying(it)
        }
    }

    private lateinit var viewModel: ReadSentenceViewModel
    /**
     * The dialog starts at stage 1 and runs its own countdown. Only onFinish3 is handled, and it
     * calls viewModel.resume().
     */
    private fun showTipDialog() {
        val dialog = CountdownDialog(
            requireContext(),
            object : CountdownDialog.OnCountdownFinishListener {
                override fun onFinish3() {
                    viewModel.resume()
                }
            }
        )
        dialog.showStage(1)
        dialog.startCountdown()
        dialog.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so this fragment gets the same ViewModel instance as anything
        // else in that activity that asks for the same class.
        viewModel = ViewModelProvider(requireActivity()).get(ReadSentenceViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.work_read_sentence, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // content must be set before the view is created, since the !! throws otherwise. The cast
        // expects an ArrayList of ReadSentenceItem.
        val list =
            viewModel.content!!.content as ArrayList<ReadSentenceItem>
        val adapter = SentenceResultAdapter(list)
        requireView().findViewById<RecyclerView>(ViewIds.wrs_rv).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter.setOnPlayClickListener {
            viewModel.skipToNext()
        }
        adapter.setOnRecordClickListener {
            viewModel.toggleRecording()
        }
        requireView().findViewById<RecyclerView>(ViewIds.wrs_rv).adapter = adapter
        showTipDialog()

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onViewCreated.
        viewModel.currentIndex.observe(viewLifecycleOwner, Observer { position ->
            adapter.setSelectedPosition(position)
            // Keeps the newly selected sentence visible; -1 (work complete) selects no row.
            if (position >= 0) requireView().findViewById<RecyclerView>(ViewIds.wrs_rv).smoothScrollToPosition(position)
        })
        viewModel.playing.observe(viewLifecycleOwner, BooleanObserver(adapter))
        viewModel.itemState.observe(viewLifecycleOwner, RecordObserver(adapter))
        viewModel.resultState.observe(viewLifecycleOwner, ScoreObserver(adapter))

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
