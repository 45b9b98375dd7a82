/*
 * Hosts one work screen chosen by a SentenceType kept in the fragment arguments, and links it to a
 * view model of the matching class taken from the activity. On attach it fetches that view model,
 * hands it any listeners and the reading strategy given earlier, and puts the inner screen into
 * its layout. Once the view exists it turns the view model's LiveData into title, progress,
 * visibility, toast and pause-dialog updates, and sends submit and pause clicks back to it.
 */
package app.work.container

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.obsario.ui.SpeechPracticePresenter
import app.obsario.ui.WorkObsaRioFragment
import app.reading.ReadingStrategy
import app.reading.WorkFragmentBase
import app.resource.LayoutRes
import app.resource.SentenceType
import app.resource.ViewIds
import app.resource.WorkManager
import app.work.sentence.landscape.ReadSentenceFragment
import app.work.sentence.landscape.ReadSentenceViewModel
import work.event.WorkEventListener
import com.lanvifen.worklib.widget.PauseDialog
import com.lanvifen.worklib.widget.PlayAndStopView
import com.lanvifen.worklib.widget.TypeAndCustom
import com.lanvifen.worklib.widget.WorkCountProgressBar

class ContainerFragment() : WorkFragmentBase() {
    // The type rides in the arguments, so the system can build the fragment again after a rotation.
    constructor(workType: SentenceType) : this() { arguments = Bundle().apply { putSerializable("workType", workType) } }
    /**
     * Read on each access, so it throws if the fragment was built without the type argument.
     */
    private val workType get() = requireArguments().getSerializable("workType") as SentenceType
    private var pauseDialog: PauseDialog? = null

    /**
     * Null until onAttach, which is why the calls below use safe calls or queue their input.
     */
    private var viewModel: BaseViewModel<*>? = null
    private val pendingHandlers = ArrayList<WorkEventListener>()
    private var mode: ReadingStrategy = ReadingStrategy.factory.defaultMode()

    /**
     * Only READ_SENTENCE and MAKE_SENTENCE are handled; any other type throws.
     */
    private fun createFragment(type: SentenceType): Fragment {
        return when (type) {
            SentenceType.READ_SENTENCE -> ReadSentenceFragment()
            SentenceType.MAKE_SENTENCE -> WorkObsaRioFragment()
            else -> throw IllegalArgumentException("尚未支持的题型")
        }
    }

    /**
     * Must list the same types as createFragment, because onAttach calls both with the same type.
     */
    private fun getViewModelClass(type: SentenceType): Class<out ViewModel> {
        return when (type) {
            SentenceType.READ_SENTENCE -> ReadSentenceViewModel::class.java
            SentenceType.MAKE_SENTENCE -> SpeechPracticePresenter::class.java
            else -> throw IllegalArgumentException("尚未支持的题型")
        }
    }

    private fun showPauseDialog() {
        if (pauseDialog == null) pauseDialog = PauseDialog(requireContext())
        // The continue listener is set again on every show; it restarts the clock and puts the
        // pause button back into its stopped look.
        pauseDialog?.continueListener = {
            viewModel?.resume()
            requireView().findViewById<PlayAndStopView>(ViewIds.wc_btn_pause)?.stop()
        }
        pauseDialog?.show()
    }

    override fun start() {
        viewModel?.submit();
    }

    /**
     * Only shows a "cannot leave yet" toast and always returns false, so the back button never
     * leaves the screen.
     */
    override fun isFinished(): Boolean {
        Toast.makeText(
            requireContext(),
            "还不可以退出哦", Toast.LENGTH_SHORT
        ).show()
        return false;
    }

    override fun setConfig(eventHandler: WorkEventListener) {
        // Before onAttach there is no view model, so the listener waits in pendingHandlers until
        // onAttach adds it.
        viewModel?.addHandler(eventHandler) ?: pendingHandlers.add(eventHandler)
    }

    override fun setStrategy(mode: ReadingStrategy) {
        // The mode is kept here too, so onAttach can apply it when this runs before a view model
        // exists.
        this.mode = mode; viewModel?.changeMode(mode); }
    override fun getFragment(): Fragment {
        return this;
    }

    override fun releaseViews() {
        pauseDialog?.dismiss()
        pauseDialog = null
    }


    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The view model is scoped to the activity, so it survives a rotation and is shared with
        // any fragment that asks the activity's provider for the same class.
        viewModel = ViewModelProvider(requireActivity()).get(getViewModelClass(workType)) as BaseViewModel<*>;
        Log.e("asdfg", viewModel?.content.toString())
        if (pendingHandlers.isNotEmpty()) {
            pendingHandlers.forEach { viewModel?.addHandler(it) }
        }
        viewModel?.changeMode(mode)
        // commit is asynchronous, so the inner screen is placed in wc_layout after this method
        // returns.
        val fragment = createFragment(workType)
        requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.wc_layout, fragment)
            commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.work_container, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops the clock and, through pauseShowing, asks for the pause dialog.
        viewModel?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.let {
            it.title.observe(viewLifecycleOwner) { title ->
                requireView().findViewById<TextView>(ViewIds.wc_tv_title).text = title
            }

            it.progress.observe(viewLifecycleOwner) { progress ->
                if (progress.totalCount > 0) {
                    requireView().findViewById<WorkCountProgressBar>(ViewIds.wc_progress_title)
                        .showPassProgress(progress.current,progress.total,progress.currentCount,progress.totalCount)
                }
                else{
                    requireView().findViewById<WorkCountProgressBar>(ViewIds.wc_progress_title)
                        .showSimpleProgress(progress.current, progress.total)
                }
            }

            it.backVisible.observe(viewLifecycleOwner) { show ->
                requireView().findViewById<ImageView>(ViewIds.wc_iv_back).apply {
                    if (show) visibility = View.VISIBLE else visibility = View.INVISIBLE
                }
            }

            it.options.observe(viewLifecycleOwner) { state ->
                if (state != null) {
                    // The mode selector shows only while state.paused is true, and the progress
                    // bar only while state.finished is true.
                    requireView().findViewById<TypeAndCustom>(ViewIds.wc_btn_mode_selector).visibility = if (state.paused) View.VISIBLE else View.GONE
                    requireView().findViewById<WorkCountProgressBar>(ViewIds.wc_progress_title).visibility = if (state.finished) View.VISIBLE else View.GONE
                }
            }

            it.messages.observe(viewLifecycleOwner) { msg ->
                Toast.makeText(view.context, msg.text, Toast.LENGTH_SHORT).show()
            }

            // Runs on every value set, so each pause call switches the button to its play look and
            // shows the dialog.
            it.pauseShowing.observe(viewLifecycleOwner) {
                requireView().findViewById<PlayAndStopView>(ViewIds.wc_btn_pause).play()
                showPauseDialog()
            }
        }


        requireView().findViewById<TextView>(ViewIds.wc_tv_complete).setOnClickListener {
            // Submits when the confirmation prompt is dismissed, after the user is warned that a
            // submission cannot be changed.
            WorkManager.dialogFactory.createToast(requireContext()).apply {
                setText("提交后无法修改，是否提交？")
                setOnDismiss { viewModel?.submit() }
            }.show()
        }
        requireView().findViewById<PlayAndStopView>(ViewIds.wc_btn_pause).setOnClickListener { viewModel?.pause() }


        // Starts the selector with the default strategy picked, whatever mode was passed to
        // setStrategy.
        requireView().findViewById<TypeAndCustom>(ViewIds.wc_btn_mode_selector).onChooseChanged(true,ReadingStrategy.factory.defaultMode())

        requireView().findViewById<ImageView>(ViewIds.wc_iv_back).setOnClickListener {
            isFinished()
        }
    }
}
