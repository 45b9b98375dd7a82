/*
 * Drives a RecyclerView of sentences in which one row at a time is selected for playback and
 * recording. The adapter keeps the selected position and the holder last bound to it. addResult,
 * updateProgress and setPlaying push live state straight into that holder, but only while its
 * adapterPosition still equals the selection, because a recycled holder may now show another row.
 * setSelectedPosition rebinds the old and new rows. onBindViewHolder resets unselected rows, gives
 * the selected row an idle state and click callbacks, and redraws any stored score by index.
 */
package app.work.sentence.landscape

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resource.DrawableIds
import app.resource.LayoutRes
import app.resource.ViewIds
import app.workdata.WorkDataRecordResult
import app.workdata.WorkDataRecordStatus
import com.lanvifen.worklib.utils.playFrameAnimation
import com.lanvifen.worklib.utils.removeFrameAnimation
import com.lanvifen.worklib.widget.DotPollingView
import com.lanvifen.worklib.widget.WaveProgressView
import work.model.ReadSentenceItem

class SentenceResultAdapter(private val items: ArrayList<ReadSentenceItem>) :
    RecyclerView.Adapter<SentenceResultAdapter.ItemViewHolder>() {

    /**
     * Result i is shown on item i: a result goes to the selected row, replacing a retaken one.
     */
    private val resultList = ArrayList<WorkDataRecordResult>()
    /**
     * -1 means nothing is selected; setSelectedPosition then skips notifying an old row.
     */
    private var selectedPosition = -1
    /**
     * Set only in onBindViewHolder for the selected row, and it can go stale once recycled, hence
     * the adapterPosition checks before each use.
     */
    private var selectedHolder: ItemViewHolder? = null

    private var playClickCallback: ((Int) -> Unit)? = null
    private var recordClickCallback: ((Int) -> Unit)? = null

    fun addResult(data: WorkDataRecordResult) {
        // With two stored results and selection 1, the new result overwrites index 1; with
        // selection 2 it is appended and becomes index 2.
        if (selectedPosition in resultList.indices) resultList[selectedPosition] = data else resultList.add(data)
        selectedHolder?.run {
            if (adapterPosition == selectedPosition) {
                // The permanent label is filled first; animateScore then flies a copy onto its
                // position.
                showScore(data)
                animateScore(data)
            }
        }
    }

    fun updateProgress(data: WorkDataRecordStatus) {
        selectedHolder?.run {
            if (adapterPosition == selectedPosition) {
                showRecordProgress(data)
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val playIcon = itemView.findViewById<ImageView>(ViewIds.rvitem_iv_play_origin)
        private val waveProgress = itemView.findViewById<WaveProgressView>(ViewIds.rvitem_wpv)

        /**
         * The callbacks read adapterPosition at click time, not at bind time, so a row that has
         * moved reports its current index.
         */
        fun bindClickListeners(playCallback: ((Int) -> Unit)?, recordCallback: ((Int) -> Unit)?) {
            playIcon.setOnClickListener { playCallback?.invoke(adapterPosition) }
            waveProgress.setOnClickListener { recordCallback?.invoke(adapterPosition) }
        }

        /**
         * Holders are reused, so this undoes the translation, scale and alpha left by animateScore
         * and hides the per-row controls on unselected rows.
         */
        fun resetItemViews() {
            itemView.findViewById<FrameLayout>(ViewIds.rvitem_layout_operation).visibility =
                View.GONE
            itemView.findViewById<FrameLayout>(ViewIds.rvitem_layout_addition).visibility =
                View.GONE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).scaleX = 1F
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).scaleY = 1F
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).alpha = 1F
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).translationX = 0F
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).translationY = 0F
            playIcon.removeFrameAnimation(DrawableIds.ic_playing_anim_2)
        }

        fun showPlayingState(playing: Boolean) {
            itemView.findViewById<FrameLayout>(ViewIds.rvitem_layout_addition).visibility =
                View.VISIBLE
            if (playing) {
                playIcon.playFrameAnimation(DrawableIds.anim_ic_playing)
            } else {
                playIcon.removeFrameAnimation(DrawableIds.ic_playing_anim_2)
            }
        }

        fun showRecordProgress(data: WorkDataRecordStatus) {
            itemView.findViewById<FrameLayout>(ViewIds.rvitem_layout_operation).visibility =
                View.VISIBLE
            // A negative percent hides only the wave; the operation layout stays visible.
            if (data.percent < 0) {
                itemView.findViewById<WaveProgressView>(ViewIds.rvitem_wpv).visibility =
                    View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).visibility =
                    View.INVISIBLE
                itemView.findViewById<WaveProgressView>(ViewIds.rvitem_wpv).visibility =
                    View.VISIBLE
                // While evaluating, the dot indicator takes the place of the wave; otherwise
                // percent moves the progress and volume adds a wave sample.
                if (data.evaluating) {
                    itemView.findViewById<DotPollingView>(ViewIds.rvitem_dpv).visibility =
                        View.VISIBLE
                    itemView.findViewById<WaveProgressView>(ViewIds.rvitem_wpv).visibility =
                        View.GONE
                } else {
                    waveProgress.setProgress(data.percent)
                    waveProgress.addWave(data.volume)
                }
            }

        }

        fun showScore(result: WorkDataRecordResult) {
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).text =
                result.score.toString()
        }

        fun animateScore(result: WorkDataRecordResult) {
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).text =
                result.score.toString()
            // left and top are relative to each view's parent, so the deltas are the offset
            // between the labels. Example: permanent label at (200, 10) and temporary one at (120,
            // 40) gives a move of +80 and -30.
            val toX = itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).left
            val toY = itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).top
            val fromX = itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).left
            val fromY = itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).top
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).run {
                // translationXBy adds to the current translation, which is set back to 0 here
                // first. The label shrinks and fades to 30% over one second, then hides.
                translationX = 0F
                translationY = 0F
                scaleX = 1F
                scaleY = 1F
                alpha = 1F
                animate().translationXBy((toX - fromX).toFloat()).translationYBy((toY - fromY).toFloat()).scaleX(0.3F)
                    .scaleY(0.3F).alpha(0.3F).setDuration(1000)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score_temp).visibility =
                                View.GONE
                        }
                    }).start()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val root =
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes.item_read_sentence_landscape, parent, false)
        return ItemViewHolder(root)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // For the selected row, the holder is recorded and shown idle: percent 0, volume 0, not
        // evaluating, with the play animation stopped and the current callbacks attached.
        if (selectedPosition == position) {
            Log.e("asdfg", "selected holder changed")
            selectedHolder = holder
            holder.showRecordProgress(WorkDataRecordStatus(0, 0F, false))
            holder.showPlayingState(false)
            holder.bindClickListeners(playClickCallback, recordClickCallback)
        } else {
            holder.resetItemViews()
        }
        holder.itemView.findViewById<TextView>(ViewIds.rvitem_tv_origin).text = items[position].text
        // A row with a stored result shows its score; otherwise the label is hidden but keeps its
        // space, since it is INVISIBLE rather than GONE.
        if (resultList.size > position) {
            holder.showScore(resultList[position])
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).visibility = View.INVISIBLE
        }
    }

    /**
     * Notifying both rows lets the old one reset on rebind and the new one become selectedHolder.
     * Passing the current position again just rebinds that row.
     */
    fun setSelectedPosition(pos: Int) {
        val oldPosition = selectedPosition
        selectedPosition = pos
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition)
        }
        notifyItemChanged(selectedPosition)
    }

    /**
     * bindClickListeners copies the value at bind time, so a new callback reaches a row only when
     * it is next bound as selected.
     */
    fun setOnPlayClickListener(callback: ((Int) -> Unit)?) {
        playClickCallback = callback
    }

    fun setOnRecordClickListener(callback: ((Int) -> Unit)?) {
        recordClickCallback = callback
    }

    fun setPlaying(playing: Boolean) {
        selectedHolder?.run {
            if (adapterPosition == selectedPosition) {
                showPlayingState(playing)
            }
        }
    }
}
