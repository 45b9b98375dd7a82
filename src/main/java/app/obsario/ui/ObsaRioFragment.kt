/*
 * Runs a word-ordering exercise as two two-column grids: one of answer slots and one of shuffled
 * choices. Both are fed by a SpeechPracticePresenter scoped to the activity. Tapping a choice
 * sends its position to the presenter, and the presenter's answerResult drives the feedback. A
 * negative target index shakes the tapped cell. Otherwise a bitmap copy of the cell is laid over
 * the window's decor view, slid onto the target slot and then removed. isAnimating drops taps
 * while feedback runs, and once recording turns true the fragment replaces itself with
 * SingleSentencePortraitFragment.
 */
package app.obsario.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reading.LayoutFragment
import app.resource.LayoutRes
import app.resource.ViewIds
import com.lanvifen.worklib.utils.RightBottomSpaceDecoration
import com.lanvifen.worklib.utils.dpToPx
import com.lanvifen.worklib.utils.moveViewTo

class ObsaRioFragment : LayoutFragment() {

    override val layoutId: Int
        get() = LayoutRes.work_make_sentence_protrait
    /**
     * Obtained from the activity's ViewModelProvider in onAttach, so every fragment under the same
     * activity shares this presenter and its state; it must be set before onViewCreated wires the
     * observers.
     */
    private lateinit var viewModel: SpeechPracticePresenter
    /**
     * Gate for choice taps: set when a tap is forwarded or a result arrives, and cleared when
     * wordsData emits or right after a shake starts.
     */
    private var isAnimating = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProvider(requireActivity()).get(SpeechPracticePresenter::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept as locals so the answerResult observer can map adapter positions back to on-screen
        // cells; findViewByPosition gives null for cells not laid out, which the later non-null
        // assertions turn into a crash.
        val answerLayoutManager = GridLayoutManager(requireContext(), 2)
        val choiceLayoutManager = GridLayoutManager(requireContext(), 2)

        view.findViewById<RecyclerView>(ViewIds.wms_grid_answer).layoutManager =
            answerLayoutManager
        view.findViewById<RecyclerView>(ViewIds.wms_grid_choices).layoutManager =
            choiceLayoutManager

        // Both grids get the same gaps, 10 dp right and 20 dp bottom, converted to pixels for the
        // current screen density.
        view.findViewById<RecyclerView>(ViewIds.wms_grid_answer).addItemDecoration(
            RightBottomSpaceDecoration(
                rightSpace = dpToPx(10f, requireContext()),
                bottomSpace = dpToPx(20f, requireContext())
            )
        )
        view.findViewById<RecyclerView>(ViewIds.wms_grid_choices).addItemDecoration(
            RightBottomSpaceDecoration(
                rightSpace = dpToPx(10f, requireContext()),
                bottomSpace = dpToPx(20f, requireContext())
            )
        )

        // Captured by the observers below: the answer adapter is rebuilt on every emission, while
        // the choice adapter is built once and later lists are pushed into it with updateItems.
        var answerAdapter: AnswerGridAdapter? = null
        var choiceAdapter: ChoiceGridAdapter? = null

        // Each new view resets the shared presenter's started flag to false.
        viewModel.started.value = false

        viewModel.wordsData.observe(viewLifecycleOwner) { list ->
            answerAdapter = AnswerGridAdapter(list, true)
            requireView().findViewById<RecyclerView>(ViewIds.wms_grid_answer).adapter =
                answerAdapter

            // A fresh answer list reopens choice taps.
            isAnimating = false
        }

        viewModel.shuffledWordsData.observe(viewLifecycleOwner) { list ->
            if (choiceAdapter == null) {
                choiceAdapter = ChoiceGridAdapter(
                    mList = list,
                    portrait = true
                ).also {
                    // Taps that arrive while isAnimating is true are ignored, so a double tap
                    // sends only one onWordClick.
                    it.itemClickListener = { position, v ->
                        if (!isAnimating) {
                            isAnimating = true
                            viewModel.onWordClick(position)
                        }
                    }
                }
                requireView().findViewById<RecyclerView>(ViewIds.wms_grid_choices).adapter =
                    choiceAdapter
            } else {
                choiceAdapter?.updateItems(list)
            }
        }

        // Null results carry no move and are skipped.
        viewModel.answerResult.observe(viewLifecycleOwner) { answerResult ->
            answerResult ?: return@observe
            isAnimating = true
            if (answerResult.toItemIndex < 0) {
                //移动错误
                val chooseView =
                    choiceLayoutManager.findViewByPosition(answerResult.fromItemIndex)!!
                Log.e("asdfg", "onViewCreated: amine choose view: $chooseView")
                val animator1 = ObjectAnimator.ofFloat(chooseView, "rotation", -20f, 20f);
                val animator2 = ObjectAnimator.ofFloat(chooseView, "rotation", 20f, -20f);
                val animator3 = ObjectAnimator.ofFloat(chooseView, "rotation", -20f, 0f);
                // 将动画添加到动画集
                val animatorSet = AnimatorSet()
                // The three rotations run one after another; the set's 50 ms duration is applied
                // to each child, so one shake lasts about 150 ms and ends at 0 degrees.
                animatorSet.playSequentially(animator1, animator2, animator3)
                animatorSet.duration = 50

                animatorSet.start()

                // Cleared as soon as the shake starts rather than when it ends, so taps are
                // accepted again during the shake.
                isAnimating = false
            } else {
                // The copy is added to the decor view so it can travel from the choice grid to the
                // answer grid without being clipped by either RecyclerView.
                val decorView = (requireActivity().window.decorView) as ViewGroup
                val fromView =
                    choiceLayoutManager.findViewByPosition(answerResult.fromItemIndex)!!
                val toView = answerLayoutManager.findViewByPosition(answerResult.toItemIndex)!!
                val chooseSnapshot = addSnapshotAt(
                    fromView,
                    decorView
                )
                // The slide offset is target minus source in window coordinates, e.g. a source at
                // (100, 800) and a target at (300, 200) move the copy by (200, -600).
                val fromViewPosition = IntArray(2)
                val toViewPosition = IntArray(2)
                fromView.getLocationInWindow(fromViewPosition)
                toView.getLocationInWindow(toViewPosition)

                chooseSnapshot.moveViewTo(
                    x = (toViewPosition[0] - fromViewPosition[0]).toFloat(),
                    y = (toViewPosition[1] - fromViewPosition[1]).toFloat(),
                    duration = 300
                ) {
                    // The copy is removed only if the fragment is still attached; isAnimating
                    // stays true here until the next wordsData emission.
                    if (isAdded) decorView.removeView(chooseSnapshot)
                }
            }
        }

        viewModel.sentenceText.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(ViewIds.wms_tv_example).text = "示例：${it}"
        }

        // Only a true value moves on; false or null leaves the screen as it is.
        viewModel.recording.observe(viewLifecycleOwner) { started ->
            if (started == true) {
                showNextStep()
            }
        }
    }

    override fun releaseViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 在容器中动态创建一个位于指定位置的快照 ImageView
     */
    private fun addSnapshotAt(
        sourceView: View,
        container: ViewGroup
    ): ImageView {
        // 1. 获取源视图在窗口中的坐标
        val location = IntArray(2)
        // The source's window coordinates become the copy's left and top margins, so the copy
        // first appears over the source.
        sourceView.getLocationInWindow(location)
        val startX = location[0]
        val startY = location[1]

        // 2. 截取源视图的快照 Bitmap 并创建 ImageView
        val snapshotImageView = captureSnapshot(sourceView)

        // 3. 设置 ImageView 的布局参数（位置 + 尺寸）
        val layoutParams = LinearLayout.LayoutParams(
            /* width = */ LinearLayout.LayoutParams.WRAP_CONTENT,
            /* height = */ LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // 设置绝对位置（相对于容器）
            leftMargin = startX
            topMargin = startY
        }

        // The copy stays in the container until its caller removes it; here that happens at the
        // end of the slide.
        container.addView(snapshotImageView, layoutParams)

        return snapshotImageView
    }


    /**
     * 截取源视图的快照 Bitmap，并生成一个 ImageView 显示该快照。
     */
    private fun captureSnapshot(sourceView: View): ImageView {
        // 1. 创建与视图内容完全一致的 Bitmap
        val bitmap = Bitmap.createBitmap(
            sourceView.width,
            sourceView.height,
            Bitmap.Config.ARGB_8888
        )

        // 2. 将视图内容绘制到 Bitmap 上
        val canvas = Canvas(bitmap)
        // The bitmap matches the view's current width and height; Bitmap.createBitmap throws if
        // either is zero. draw paints the view and its children at their present state.
        sourceView.draw(canvas)

        // 3. 将 Bitmap 显示在 ImageView 中
        val imageView = ImageView(requireContext()).apply {
            setImageBitmap(bitmap)
        }

        return imageView
    }

    private fun showNextStep() {
        // The next screen takes this fragment's place in wc_layout; commit runs the swap
        // asynchronously, not at once.
        requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.wc_layout, SingleSentencePortraitFragment())
            commit()
        }
    }
}
