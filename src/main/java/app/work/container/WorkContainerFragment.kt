/*
 * Hosts one kind of sentence exercise. It picks a view model class and a content fragment from the
 * exercise type, shares the view model through the activity, and drives a portrait header around
 * the content. Callers may register event handlers before attach; these are queued and replayed
 * onto the view model in onAttach, which runs before onViewCreated binds the title, progress,
 * finish and start observers. The header's flip card swaps two images with paired animators and
 * uses the view model's running flag to know which face is showing. A finish event pauses the view
 * model and opens a pause dialog whose continue button resumes it.
 */
package app.work.container

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.obsario.ui.ObsaRioFragment
import app.obsario.ui.SpeechPracticePresenter
import app.reading.ReadingStrategy
import app.reading.WorkFragmentBase
import app.resource.AnimRes
import app.resource.LayoutRes
import app.resource.SentenceType
import app.resource.ViewIds
import work.event.WorkEventListener
import app.work.sentence.landscape.ReadSentenceFragment2
import app.work.sentence.landscape.ReadSentenceViewModel
import app.workdata.WorkDataProgress
import com.lanvifen.worklib.widget.PauseDialog
import com.lanvifen.worklib.widget.WorkCountProgressBarProtrait

class WorkContainerFragment(): WorkFragmentBase() {
    // The type rides in the arguments, so the system can build the fragment again after a rotation.
    constructor(workType: SentenceType, isLandscape: Boolean) : this() { arguments = Bundle().apply { putSerializable("workType", workType) } }
    /**
     * Read on each access. An instance made with the no-argument constructor and given no
     * arguments throws in requireArguments.
     */
    private val workType get() = requireArguments().getSerializable("workType") as SentenceType
    /**
     * Holds handlers passed to setConfig before the view model exists.
     */
    private val pendingHandlers = ArrayList<WorkEventListener>()
    /**
     * Set in onAttach, so it is null before attach. Most calls use ?. and do nothing until then.
     */
    private var viewModel:BaseViewModel<*>?=null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The provider is scoped to the activity, so the instance outlives this fragment's view,
        // and any caller asking the same activity for the same class gets the same instance. The
        // class must extend BaseViewModel or the cast throws.
        viewModel = ViewModelProvider(requireActivity()).get(getViewModelClass(workType)) as BaseViewModel<*>
        Log.e("asdfg",viewModel?.content.toString())
        // Replays queued handlers in the order setConfig received them.
        if(pendingHandlers.isNotEmpty()) {
            pendingHandlers.forEach {
                viewModel?.addHandler(it)
            }
        }

        // commit() is asynchronous, so the content fragment is placed into wc_layout later on the
        // main thread, not before onAttach returns.
        requireActivity()
            .supportFragmentManager
            .beginTransaction().
                replace(ViewIds.wc_layout, createContentFragment(workType)).
                commit()
    }

    override fun setStrategy(mode: ReadingStrategy) {
        viewModel?.changeMode(mode)
    }

    override fun setConfig(event: WorkEventListener) {
        // Handlers registered before the view model exists are added in onAttach
        viewModel?.also {
            it.addHandler(event)
        }?:pendingHandlers.add(event)
    }

    override fun getFragment(): Fragment = this

    /**
     * Always returns false. Its only effect is calling begin() on the view model when one exists,
     * and the back button routes here.
     */
    override fun isFinished(): Boolean {
         viewModel?.also {
            it.begin()
        }
        return false
    }

    override fun start() {
        viewModel?.submit()
    }

    override fun onPause() {
        super.onPause()

        viewModel?.pause()
    }

    /**
     * Must stay in step with createContentFragment, since each supported type maps to a view model
     * and its content fragment. For example, MAKE_SENTENCE gives SpeechPracticePresenter with
     * ObsaRioFragment. Any other type throws, and that surfaces in onAttach.
     */
    private fun getViewModelClass(type: SentenceType):Class<out ViewModel> = when(type) {
        SentenceType.READ_SENTENCE -> ReadSentenceViewModel::class.java
        SentenceType.MAKE_SENTENCE -> SpeechPracticePresenter::class.java
        else -> throw IllegalArgumentException("尚未支持的题型")
    }

    private fun createContentFragment(type: SentenceType):Fragment = when(type) {
        SentenceType.READ_SENTENCE -> ReadSentenceFragment2()
        SentenceType.MAKE_SENTENCE -> ObsaRioFragment()
        else -> throw IllegalArgumentException("尚未支持的题型")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(LayoutRes.work_container_protrait,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and added again on the next onViewCreated.
        viewModel?.apply {
            title.observe(viewLifecycleOwner,Observer<String>{
                requireView().findViewById<TextView>(ViewIds.wc_tv_title).text = it
            })

            progress.observe(viewLifecycleOwner, Observer<WorkDataProgress> {
                // A positive totalCount selects the pass view with both counters. With totalCount
                // 0, only current out of total is shown.
                if(it.totalCount>0){
                    requireView().findViewById<WorkCountProgressBarProtrait>(ViewIds.wc_progress_title).showPassProgress(it.current,it.total,it.currentCount,it.totalCount)
                } else {
                    requireView().findViewById<WorkCountProgressBarProtrait>(ViewIds.wc_progress_title).showSimpleProgress(it.current,it.total)
                }
            })

            // Runs on every finished emission and opens a new dialog each time.
            finished.observe(viewLifecycleOwner, Observer {
                viewModel?.pause()
                showExitDialog()
            })

            started.observe(viewLifecycleOwner, Observer {
                // Shows the flip card only while the exercise has started.
                if (it) {
                    requireView().findViewById<RelativeLayout>(ViewIds.rl_en_zh).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(ViewIds.rl_en_zh).visibility = View.GONE
                }
            })
        }

        initAnimators()
        setCameraDistances()
        requireView().findViewById<RelativeLayout>(ViewIds.rl_en_zh).setOnClickListener{
            toggleEnZh()
        }

        requireView().findViewById<TextView>(ViewIds.wc_tv_complete).setOnClickListener{
            viewModel?.submit()
        }

        requireView().findViewById<ImageView>(ViewIds.wc_iv_back).setOnClickListener {
            isFinished();
        }

    }


    /**
     * Flip animators built in initAnimators and retargeted on each toggle.
     */
    private var animOut: AnimatorSet? = null
    private var animIn: AnimatorSet? = null
    @SuppressLint("ResourceType")
    private fun initAnimators() {
        animOut =
            AnimatorInflater.loadAnimator(context, AnimRes.anim_out) as AnimatorSet
        animIn =
            AnimatorInflater.loadAnimator(context, AnimRes.anim_in) as AnimatorSet

        // Clicks on the card are blocked from the start of the outgoing half until the incoming
        // half ends, so a tap mid-flip cannot retarget running animators.
        animOut!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                requireView().findViewById<RelativeLayout>(ViewIds.rl_en_zh).isClickable = false
            }
        })

        animIn!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                requireView().findViewById<RelativeLayout>(ViewIds.rl_en_zh).isClickable = true
            }
        })
    }

    /**
     * 设置翻转动画摄像机视角距离
     */
    private fun setCameraDistances() {
        val distance = 16000
        // Scaled by screen density because setCameraDistance takes pixels. For example, density
        // 2.0 gives 32000.
        val scaledDistance = resources.displayMetrics.density * distance
        requireView().findViewById<ImageView>(ViewIds.iv_en).cameraDistance = scaledDistance
        requireView().findViewById<ImageView>(ViewIds.iv_en_zh).cameraDistance = scaledDistance
    }

    /**
     * The running flag records which face is showing. When it is true, iv_en flips out and
     * iv_en_zh flips in, then the flag turns false; otherwise the reverse happens. Needs viewModel
     * to be set, which onAttach does before any view exists.
     */
    fun toggleEnZh(){
        if (viewModel!!.isRunning()) {
            animOut?.setTarget(requireView().findViewById<ImageView>(ViewIds.iv_en))
            animIn?.setTarget(requireView().findViewById<ImageView>(ViewIds.iv_en_zh))
            animOut?.start()
            animIn?.start()
            viewModel!!.setRunning(false)
        } else {
            animOut?.setTarget(requireView().findViewById<ImageView>(ViewIds.iv_en_zh))
            animIn?.setTarget(requireView().findViewById<ImageView>(ViewIds.iv_en))
            animOut?.start()
            animIn?.start()
            viewModel!!.setRunning(true)
        }
    }


    private fun showExitDialog() {
        val dialog = PauseDialog(requireContext())
        // Continuing resumes the view model that the finished observer paused.
        dialog.continueListener = {
            viewModel?.resume()
        }

        dialog.show()
    }

    /**
     * Left empty; the observers need no manual removal because they are bound to the view
     * lifecycle.
     */
    override fun releaseViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
