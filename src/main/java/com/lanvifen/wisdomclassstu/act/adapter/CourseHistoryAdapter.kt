/*
 * Feeds a RecyclerView with course history rows showing subject and name, formatted end time and
 * flag count, styled by whether is_up marks the history as ready. onCreateViewHolder inflates each
 * row, and onBindViewHolder hands the bean to the holder's bind and then attaches a click handler.
 * Ready rows pass the holder's current adapter position to the inherited itemClickListener, and
 * the others only show a toast. The list given to the constructor is kept by reference, so changes
 * to it show once the adapter is notified.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.history_item_iv_arrow
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.history_item_layout_root
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.history_item_tv_date
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.history_item_tv_flags
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.history_item_tv_status
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.history_item_tv_title
import com.lanvifen.wisdomclassstu.models.beans.CourseHistoryBean
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.dpToPx
import com.lanvifen.wisdomclassstu.util.formatDate
import com.lanvifen.wisdomclassstu.util.showToast

class CourseHistoryAdapter(private val context: Context, mList: ArrayList<CourseHistoryBean>) : ItemClickAdapter<CourseHistoryAdapter.CourseHistoryViewHolder>() {

    private val courses = mList

    override fun getItemCount() = courses.size

    class CourseHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * topMargin is applied only to the first row, while bottomMargin goes under every row, so
         * rows are spaced by bottomMargin alone.
         */
        private val topMargin: Int
        private val bottomMargin: Int

        init {
            dpToPx(itemView.context.resources.getDimension(R.dimen.common_150dp))
            // getDimension returns pixels as a float, and toInt truncates it; if it resolves to 73
            // px, the top margin is 73 and the bottom margin is 73 / 2 = 36.
            topMargin = itemView.context.resources.getDimension(R.dimen.common_36dp).toInt()
            bottomMargin = topMargin / 2
        }

        fun setClickListener(listener: (View) -> Unit) {
            // setOnClickListener replaces the earlier listener, so a recycled holder does not keep
            // the handler of the row it showed before.
            itemView.findViewById<ConstraintLayout>(history_item_layout_root).setOnClickListener(FunctionClickListener(listener))
        }

        fun bind(bean: CourseHistoryBean, position: Int) {
            // Fresh LayoutParams are set on every bind in both branches, because a recycled former
            // first row would otherwise keep its top gap.
            if (position == 0) {
                itemView.findViewById<ConstraintLayout>(history_item_layout_root).layoutParams =
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = this@CourseHistoryViewHolder.topMargin
                        bottomMargin = this@CourseHistoryViewHolder.bottomMargin
                    }
            } else {
                itemView.findViewById<ConstraintLayout>(history_item_layout_root).layoutParams =
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = 0
                        bottomMargin = this@CourseHistoryViewHolder.bottomMargin
                    }
            }

            itemView.findViewById<TextView>(history_item_tv_title).text = "${bean.subject} · ${bean.name}"

            itemView.findViewById<TextView>(history_item_tv_date).text = "授课时间：${formatDate(bean.endTime.toLong())}"

            itemView.findViewById<TextView>(history_item_tv_flags).text = "获得${bean.flags}彩旗"

            // Each branch sets the status text, background, title colour and arrow visibility, so
            // a recycled row never mixes the ready and generating styles.
            if (bean.is_up != 0) {
                itemView.findViewById<TextView>(history_item_tv_status).text = "查看详情"
                itemView.findViewById<ConstraintLayout>(history_item_layout_root).setBackgroundResource(R.drawable.bg_rect_white_5dp)
                itemView.findViewById<TextView>(history_item_tv_title).setTextColor(Color.parseColor("#333333"))
                (itemView.findViewById<ImageView>(history_item_iv_arrow)).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(history_item_tv_status).text = "课程历史生成中…"
                itemView.findViewById<ConstraintLayout>(history_item_layout_root).setBackgroundResource(R.drawable.bg_rect_white_disable_5dp)
                // The colour string carries an alpha byte, so the title is drawn translucent grey
                // rather than the opaque colour used for ready rows.
                itemView.findViewById<TextView>(history_item_tv_title).setTextColor(Color.parseColor("#99666666"))
                itemView.findViewById<ImageView>(history_item_iv_arrow).visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHistoryViewHolder {
        return CourseHistoryViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_history_main, parent, false)
        )
    }

    /**
     * The click handler is chosen again on every bind, because the holder may have shown a row
     * with a different is_up before.
     */
    override fun onBindViewHolder(holder: CourseHistoryViewHolder, position: Int) {
        holder.bind(courses[position], position)
        DebugLog.logDebug(("${courses[position].is_up}======================"))
        if (courses[position].is_up != 0) {
            holder.setClickListener {
                // The position is read when the click happens, not captured at bind time, so it
                // stays right after items move; while the holder has no position, RecyclerView
                // reports -1, and that value is passed on as is.
                val index = holder.adapterPosition
                itemClickListener?.invoke(index)
            }
        } else {
            // History not generated yet: only tell the user to wait
            holder.setClickListener {
                showToast(context, "课程历史生成中，生成完毕后才能查看哦～")
            }
        }
    }

}
