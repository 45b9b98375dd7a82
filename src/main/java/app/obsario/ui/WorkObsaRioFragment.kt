/*
 * Runs a word-ordering screen: a grid of answer slots sits above a grid of shuffled choices, and
 * both are fed by LiveData from the activity-scoped SpeechPracticePresenter. A tap on a choice
 * goes to onWordClick. The busy flag blocks further taps until a new answer list arrives. Each
 * answerResult either shakes the tapped choice or flies a bitmap copy of it to its answer slot.
 * When recording turns true, SingleSentenceFragment takes over the container.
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
import com.lanvifen.worklib.utils.TopSpaceDecoration
import com.lanvifen.worklib.utils.dpToPx
import com.lanvifen.worklib.utils.translateView

class WorkObsaRioFragment : LayoutFragment() {
    private lateinit var mViewModel: SpeechPracticePresenter
    /**
     * Set by a tap or by an answerResult. Cleared by a new wordsData value or right after a shake
     * starts. While it is set, taps on choices are ignored.
     */
    private var busy = false
    override val layoutId: Int get() {
        return LayoutRes.work_make_sentence
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mViewModel = ViewModelProvider(requireActivity()).get(SpeechPracticePresenter::class.java)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both grids use four columns; the managers are kept so answerResult can find cell views
        // by index.
        val answerLayoutManager = GridLayoutManager(requireContext(), 4)
        val choiceLayoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(ViewIds.wms_grid_answer).layoutManager =
            answerLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.wms_grid_choices).layoutManager =
            choiceLayoutManager


        requireView().findViewById<RecyclerView>(ViewIds.wms_grid_answer).addItemDecoration(
            TopSpaceDecoration(dpToPx(20f, requireContext()))
        )
        requireView().findViewById<RecyclerView>(ViewIds.wms_grid_choices).addItemDecoration(
            TopSpaceDecoration(dpToPx(20f, requireContext()))
        )
        // Held outside the observer so the first shuffledWordsData value creates the adapter, and
        // later values update it in place instead of replacing the grid.
        var adapter: ChoiceGridAdapter? = null
        // A new AnswerGridAdapter is built for every answer list, and its arrival ends the busy
        // period started by a tap.
        mViewModel.wordsData.observe(viewLifecycleOwner) { answerList ->
            requireView().findViewById<RecyclerView>(ViewIds.wms_grid_answer).adapter =
                AnswerGridAdapter(answerList, false)
            busy = false
        }

        mViewModel.shuffledWordsData.observe(viewLifecycleOwner) { items ->
            if (adapter == null) {
                adapter = ChoiceGridAdapter(items, false)
                adapter!!.itemClickListener = { position, _ ->
                    if (!busy) {
                        busy = true
                        mViewModel.onWordClick(position)
                    }
                }
                requireView().findViewById<RecyclerView>(ViewIds.wms_grid_choices).adapter = adapter
            } else {
                adapter!!.updateItems(items)
            }
        }

        mViewModel.answerResult.observe(viewLifecycleOwner) { result ->
            if (result == null) {
                return@observe
            }
            busy = true
            // A negative toItemIndex means the choice has no slot to go to, so the cell rocks
            // -20°, 20°, -20° and back to 0 instead of moving.
            if (result.toItemIndex < 0) {
                // The index must belong to a laid-out cell, because !! throws when
                // findViewByPosition returns null.
                val chooseView = choiceLayoutManager.findViewByPosition(result.fromItemIndex)!!
                Log.e("asdfg", "onViewCreated: amine choose view: ${chooseView}", )


                val animator1 = ObjectAnimator.ofFloat(chooseView, "rotation", -20f, 20f)
                val animator2 = ObjectAnimator.ofFloat(chooseView, "rotation", 20f, -20f)
                val animator3 = ObjectAnimator.ofFloat(chooseView, "rotation", -20f, 0f)


                val animatorSet = AnimatorSet()
                animatorSet.playSequentially(animator1, animator2, animator3)
                // AnimatorSet applies this duration to each of the three animators, so the whole
                // shake lasts about 150 ms.
                animatorSet.duration = 50
                animatorSet.start()

                // Cleared as soon as the shake starts, not when it ends, so taps are accepted
                // again during it.
                busy = false

            } else {
                val container = requireActivity().window.decorView as ViewGroup
                val fromView = choiceLayoutManager.findViewByPosition(result.fromItemIndex)!!
                val toView = answerLayoutManager.findViewByPosition(result.toItemIndex)!!
                val copyImageView = placeOverlayImage(fromView, container)

                val fromLocation = IntArray(2)
                val toLocation = IntArray(2)
                fromView.getLocationInWindow(fromLocation)
                toView.getLocationInWindow(toLocation)

                // Offsets are target minus source in window coordinates. For example, moving from
                // (100, 800) to (340, 200) shifts the copy by (240, -600) over 300 ms.
                translateView(
                    copyImageView,
                    toLocation[0] - fromLocation[0].toFloat(),
                    toLocation[1] - fromLocation[1].toFloat(),
                    300
                ) {
                    // Removes the copy when the move finishes, but only while the fragment is
                    // still attached.
                    if (isAdded) {
                        container.removeView(copyImageView)
                    }
                }
            }

        }

        mViewModel.sentenceText.observe(viewLifecycleOwner){
            val tv = requireView().findViewById<TextView>(ViewIds.wms_tv_example)
            tv.text = "示例：$it"
        }

        mViewModel.recording.observe(viewLifecycleOwner){
            // Only true switches screens; false and null are ignored.
            if (it==true){
                showNextFragment()
            }
        }
    }

    private fun showNextFragment() {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Replaces whatever occupies wc_layout, this fragment included, with a new
        // SingleSentenceFragment.
        transaction.replace(ViewIds.wc_layout, SingleSentenceFragment())
        transaction.commit()
    }


    /**
     * Adds a snapshot of oldView to the container, using margins set to oldView's window position,
     * so it covers the original before it moves.
     */
    private fun placeOverlayImage(oldView: View, container: ViewGroup): ImageView {
        val location = IntArray(2)
        oldView.getLocationInWindow(location)

        // 创建原始View的副本屏幕外ImageView
        val copyImageView = copyViewToImage(oldView)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = location[0]
        layoutParams.topMargin = location[1]
        container.addView(copyImageView, layoutParams)


        return copyImageView
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out;
     * Bitmap.createBitmap throws on a zero width or height.
     */
    private fun copyViewToImage(view: View): ImageView {
        // 创建Bitmap来存储View的快照
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

        // 创建一个Canvas来绘制View的快照
        val canvas = Canvas(bitmap)

        // 将View的内容绘制到Canvas上
        view.draw(canvas)

        // 创建ImageView来显示Bitmap
        val imageView = ImageView(requireContext())
        imageView.setImageBitmap(bitmap)

        // 返回创建的ImageView
        return imageView
    }

    /**
     * Nothing to release, because views are looked up through requireView() each time and not kept
     * in fields.
     */
    override fun releaseViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
