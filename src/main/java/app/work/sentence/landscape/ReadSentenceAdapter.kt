/*
 * Shows a list of sentences to read aloud, one row per item, and keeps at most one row in an
 * expanded, selected state with play, playback, record and score controls. The host picks the row
 * through setSelectedIndex, which rebinds the old and new rows. During binding, the selected row's
 * holder is stored in selectedHolder. Progress, record status and score updates from the host then
 * go straight to that holder, but only while it is still bound to the selected position. Scores
 * are kept in results by position so that rebound rows can show them again, and the translation
 * line is toggled for every row at once.
 */
package app.work.sentence.landscape

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resource.LayoutRes
import app.resource.ViewIds
import work.model.ReadSentenceItem
import app.workdata.WorkDataRecordResult
import app.workdata.WorkDataRecordStatus
import com.lanvifen.worklib.widget.CircleProgressViewPortrait

class ReadSentenceAdapter(private val items: ArrayList<ReadSentenceItem>) :
    RecyclerView.Adapter<ReadSentenceAdapter.AnswerHolder>() {

    /**
     * -1 means no row is selected. onBindViewHolder compares this value with each position to
     * decide which row gets the controls.
     */
    private var selectedIndex = -1
    /**
     * This is the holder last bound at selectedIndex. RecyclerView may later recycle it for
     * another position, which is why every update method rechecks adapterPosition before using it.
     */
    private var selectedHolder: AnswerHolder? = null
    private var showTranslation = false
    /**
     * Must be set through setItemClickListener before any row's record or play view is clicked,
     * because the click lambdas read it without a check and a lateinit property throws when read
     * unset.
     */
    private lateinit var itemClickListener: ItemClickListener
    /**
     * Scores are indexed like items, and a row shows one only when an entry exists at its
     * position.
     */
    private val results = arrayListOf<WorkDataRecordResult>()

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Forwards playback progress of the original audio to the selected row. The update is dropped
     * when no row has been bound as selected, or when that holder now shows another position.
     */
    fun setPlayOProgress(percent: Float) {
        selectedHolder?.let {
            if (it.adapterPosition == selectedIndex) {
                it.setPlayOProgress(percent)
            }
        }

    }

    fun setRecordPercent(percent: Float) {
        selectedHolder?.let {
            if (it.adapterPosition == selectedIndex) {
                it.setPlayRProgress(percent)
            }
        }
    }

    /**
     * Overwrites the entry at selectedIndex when results already reaches that index, and otherwise
     * appends. The indexes therefore match items only while sentences are scored from position 0
     * upward in order. The score is shown at once if the selected holder is still on screen.
     */
    fun updateResult(result: WorkDataRecordResult) {
        if (results.size > selectedIndex) {
            results[selectedIndex] = result
        } else {
            results.add(result)
        }
        selectedHolder?.let {
            if (it.adapterPosition == selectedIndex) {
                it.showScore(results[selectedIndex])
            }
        }
    }

    fun updateRecord(data: WorkDataRecordStatus) {
        selectedHolder?.let {
            if (it.adapterPosition == selectedIndex) {
                it.showRecord(data)
            }
        }
    }

    /**
     * Rebinds every row, because each row's translation line visibility depends on this flag.
     */
    fun setShowTranslation(flag: Boolean) {
        this.showTranslation = flag
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AnswerHolder, position: Int) {
        // The selected row becomes selectedHolder and is reset: record progress goes to 0, and
        // both play rings get -1. Those calls turn -1 into 0 while making their layouts visible.
        if (selectedIndex == position) {

            Log.e("asdfg", "selected holder changed")
            selectedHolder = holder
            holder.itemView.findViewById<View>(ViewIds.view_hw_text_ppr).visibility = View.VISIBLE
            holder.showRecord(
                WorkDataRecordStatus(
                    0,
                    0f,
                    false
                )
            )
            holder.setPlayOProgress(-1f)
            holder.setPlayRProgress(-1f)
        } else {
            holder.hideAll()
        }
        holder.itemView.findViewById<TextView>(ViewIds.rvitem_tv_origin).text =
            items[position].text

        if (showTranslation) {
            holder.itemView.findViewById<TextView>(ViewIds.rvitem_tv_origin_zh).visibility =
                View.VISIBLE

            holder.itemView.findViewById<TextView>(ViewIds.rvitem_tv_origin_zh).text =
                "zh:${items[position].translation}"
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.rvitem_tv_origin_zh).visibility =
                View.GONE


        }
        // A stored negative score counts as no score and is hidden.
        if (results.size > position && results[position].score >= 0) {
            holder.showScore(results[position])
        } else {
            holder.hideScore()
        }

        // Listeners are set on every bind, replacing those from the holder's previous position.
        // Neither passes the position, so the host acts on its own current selection.
        holder.itemView.findViewById<CircleProgressViewPortrait>(ViewIds.hw_record)
            .setOnClickListener {
                itemClickListener.onRecordClicked()
            }
        holder.itemView.findViewById<CircleProgressViewPortrait>(ViewIds.hw_play_o)
            .setOnClickListener {
                itemClickListener.onPlayClicked()
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerHolder {
        return AnswerHolder(
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes.item_hw_answer_common_layout, parent, false)
        )
    }

    /**
     * Notifies the old row so it rebinds and hides its controls. Then it notifies the new row so
     * it rebinds as selected and replaces selectedHolder.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        val old = this.selectedIndex
        this.selectedIndex = selectedIndex
        if (old != -1) {
            notifyItemChanged(old)
        }
        notifyItemChanged(this.selectedIndex)
    }

    /**
     * Caches the two playback rings, while the other views are looked up again on each call.
     */
    class AnswerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val playOView = itemView.findViewById<CircleProgressViewPortrait>(ViewIds.hw_play_o)
        private val playRView = itemView.findViewById<CircleProgressViewPortrait>(ViewIds.hw_play_r)

        fun hideAll() {
            itemView.findViewById<View>(ViewIds.view_hw_text_ppr).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(ViewIds.rvitem_rl_playo).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(ViewIds.rvitem_rl_playr).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(ViewIds.rvitem_rl_record).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).visibility = View.GONE
        }


        fun setPlayOProgress(percent: Float) {
            itemView.findViewById<RelativeLayout>(ViewIds.rvitem_rl_playo).visibility =
                View.VISIBLE
            // Out-of-range values reset the ring: -1 and 100 both give 0, while 42.5 is shown as
            // 42.5.
            if (percent < 0 || percent >= 100) {
                playOView.setProgress(0f)
            } else {
                playOView.setProgress(percent)
            }
            Log.e("adhada", "Opercent:$percent")
        }

        fun setPlayRProgress(percent: Float) {
            itemView.findViewById<RelativeLayout>(ViewIds.rvitem_rl_playr).visibility =
                View.VISIBLE
            if (percent < 0 || percent >= 100) {
                playRView.setProgress(0f)
            } else {
                playRView.setProgress(percent)
            }
            Log.e("adhada", "Opercent:$percent")
        }



        /**
         * Always shows the record area. While data.evaluating is true, the ring keeps its last
         * progress; otherwise it is set to data.percent.
         */
        fun showRecord(data: WorkDataRecordStatus) {
            itemView.findViewById<RelativeLayout>(ViewIds.rvitem_rl_record).visibility =
                View.VISIBLE
            itemView.findViewById<View>(ViewIds.hw_record).visibility = View.VISIBLE
            if (data.evaluating) {
                itemView.findViewById<View>(ViewIds.hw_record).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CircleProgressViewPortrait>(ViewIds.hw_record)
                    .setProgress(data.percent)
                Log.e("adhada", "Rpercent:${data.percent}")

            }
        }

        fun hideScore() {
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).visibility =
                View.GONE
        }

        fun showScore(result: WorkDataRecordResult) {
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).visibility =
                View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.rvitem_tv_score).text =
                "${result.score}"
        }
    }

    interface ItemClickListener {
        fun onPlayClicked()
        fun onRecordClicked()
    }
}
