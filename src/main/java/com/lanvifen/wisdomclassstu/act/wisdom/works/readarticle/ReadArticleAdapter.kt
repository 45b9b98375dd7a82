/*
 * Shows one row per HwReadSentenceBean and tracks a single selected row. Only the selected row
 * shows its controller group. onBindViewHolder caches that row's origin and record
 * MediaControllerView, so updateOriginPlayback and updateRecordPlayback can drive them directly
 * without rebinding. Both playback methods read one float: below -1 means stopped, exactly -1
 * means loading, and anything else is a fill percent. setRecordResult stores a result on the
 * selected bean and rebinds that row, which then colours its text and score badge.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.engine.RecordResult
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.adapter.ItemClickAdapter
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadSentenceBean
import com.lanvifen.wisdomclassstu.widgets.MediaControllerView

class ReadArticleAdapter : ItemClickAdapter<ReadArticleAdapter.ViewHolder>() {

    /**
     * This is an index into items, and setRecordResult assumes it is in range, so an empty list or
     * an index past the end throws IndexOutOfBoundsException.
     */
    private var selectedItem = 0

    /**
     * These point at the controllers of the last bound selected row and stay null until that row
     * is bound, so playback updates are skipped until then.
     */
    private var originView: MediaControllerView? = null
    private var recordView: MediaControllerView? = null

    private var followMode = false

    /**
     * The adapter keeps its own copy, so later changes to the caller's list have no effect until
     * setData runs again.
     */
    private val items: ArrayList<HwReadSentenceBean> = arrayListOf()

    fun setData(sentenceList: List<HwReadSentenceBean>) {
        items.clear()
        items.addAll(sentenceList)
        notifyDataSetChanged()
    }

    /**
     * Example: -2f shows the play icon with no fill, -1f shows the progress icon with loading on,
     * and 0.4f shows the play icon with setPercent(0.4f).
     */
    fun updateOriginPlayback(progress: Float) {
        originView?.apply {
            if (progress < -1f) {
                //停止
                setCenterIcon(R.drawable.ic_hw_play_o_normal)
                setLoading(false)
                setPercent(0f)
            } else if (progress == -1f) {
                //载入中
                setCenterIcon(R.drawable.ic_hw_play_progress)
                setLoading(true)
                setPercent(0f)
            } else {
                setLoading(false)
                setCenterIcon(R.drawable.ic_hw_play_o_normal)
                setPercent(progress)
            }
        }
    }

    fun setRecordResult(recordResult: RecordResult) {
        items[selectedItem].recordResult = recordResult
        notifyItemChanged(selectedItem)
    }

    /**
     * This uses the same encoding as updateOriginPlayback, but the idle icon is the record icon
     * instead of the play icon.
     */
    fun updateRecordPlayback(progress: Float) {
        recordView?.apply {
            if (progress < -1f) {
                //停止
                setCenterIcon(R.drawable.ic_hw_record_normal)
                setLoading(false)
                setPercent(0f)
            } else if (progress == -1f) {
                //载入中
                setCenterIcon(R.drawable.ic_hw_play_progress)
                setLoading(true)
                setPercent(0f)
            } else {
                setLoading(false)
                setCenterIcon(R.drawable.ic_hw_record_normal)
                setPercent(progress)
            }
        }
    }

    /**
     * Every row is rebound because the origin controller's visibility in onBindViewHolder depends
     * on this flag.
     */
    fun setFollowMode(isFollow: Boolean) {
        this.followMode = isFollow
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bind runs for every row, and the steps below apply only to the selected one.
        holder.bind(items[position], selectedItem == position)
        if (position == selectedItem) {
            // The views are cached again on every bind of the selected row, because a recycled
            // holder may now be a different view.
            originView = holder.getOriginView()
            recordView = holder.getRecordView()
            if (followMode) {
                //跟读模式显示播放
                originView?.visibility = View.VISIBLE
            }
            // The listener is set here only for the selected row, so clicks report that row's
            // position.
            recordView?.setOnClickListener {
                itemClickListener?.invoke(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_read_article, parent, false)
        return ViewHolder(view)
    }

    /**
     * A full refresh lets the old row hide its controllers and the new row rebind and update
     * originView and recordView.
     */
    fun setSelectedItem(pos: Int) {
        selectedItem = pos
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun getOriginView() = itemView.findViewById<MediaControllerView>(WisdomClassViewIds.mcv_origin)

        fun getRecordView() = itemView.findViewById<MediaControllerView>(WisdomClassViewIds.mcv_record)

        fun bind(bean: HwReadSentenceBean, selected: Boolean) {
            // Both controllers are reset on each bind because holders are recycled and would
            // otherwise keep another row's loading state or fill.
            getOriginView().apply {
                setLoading(false)
                setPercent(0f)
            }

            getRecordView().apply {
                setLoading(false)
                setPercent(0f)
            }

            val tvOrigin = itemView.findViewById<CustomTextView>(WisdomClassViewIds.rawork_item_tv_origin)
            tvOrigin.text = bean.text

            val controllerGroup = itemView.findViewById<ConstraintLayout>(WisdomClassViewIds.rawork_item_view_controller)
            // The selected row shows its controls and the highlight background, and every other
            // row hides the controller group and clears the background.
            if (selected) {
                controllerGroup.visibility = View.VISIBLE
                itemView.rootView.setBackgroundColor(
                    itemView.context.resources.getColor(R.color.item_hw_color_bg)
                )
            } else {
                controllerGroup.visibility = View.GONE
                itemView.rootView.setBackgroundColor(Color.TRANSPARENT)
            }

            val recordResult = bean.recordResult
            // A scored sentence turns green, then highlightErrors receives the result together
            // with the red colour.
            if (recordResult != null) {
                tvOrigin.setTextColor(
                    itemView.context.resources.getColor(R.color.hw_common_green)
                )
                tvOrigin.highlightErrors(
                    recordResult,
                    itemView.context.resources.getColor(R.color.hw_common_red)
                )
                itemView.findViewById<TextView>(WisdomClassViewIds.rawork_item_tv_score).apply {
                    visibility = View.VISIBLE
                    text = recordResult.score.toString()
                    // Example: a score of 59 gets the red text and badge, and 60 gets the green
                    // ones.
                    if (recordResult.score < 60) {
                        setTextColor(itemView.context.resources.getColor(R.color.hw_common_red))
                        setBackgroundResource(R.drawable.small_score_red_bg)
                    } else {
                        setTextColor(itemView.context.resources.getColor(R.color.hw_common_green))
                        setBackgroundResource(R.drawable.small_score_green_bg)
                    }
                }

            } else {
                //文字颜色恢复
                tvOrigin.setTextColor(itemView.context.resources.getColor(R.color.text_gray_6))
                // Unscored rows hide the badge so a recycled view does not show another sentence's
                // score.
                itemView.findViewById<TextView>(WisdomClassViewIds.rawork_item_tv_score).visibility = View.GONE
            }
        }
    }
}
