/*
 * Lists setting rows with a title, content, arrow and red dot, and reports taps on active rows by
 * index. Each bind first attaches the click lambda to the row's root and then fills the views.
 * Inactive rows hide their arrow and stop taking clicks. The last row hides its divider.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.models.beans.SettingItemBean

class SettingItemAdapter(private val items: ArrayList<SettingItemBean>) :
    ItemClickAdapter<SettingItemAdapter.SettingViewHolder>() {
    override fun onBindViewHolder(holder: SettingViewHolder, index: Int) {
        // Must run before bind, because setOnClickListener makes the root clickable again and bind
        // then turns that off for inactive rows. The isActive check also drops any tap that still
        // reaches an inactive row.
        holder.bindClick {
            if (items[index].isActive) itemClickListener?.invoke(index)
        }
        // With 3 items, index 2 is last and hides its divider, while indices 0 and 1 show one.
        holder.bind(items[index], index == items.size - 1)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder = SettingViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_setting, parent, false)
    )


    class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Wraps the lambda in FunctionClickListener2 and sets it on the row root. This replaces
        // any listener left from an earlier bind of this recycled holder.
        fun bindClick(listener: (View) -> Unit) {
            itemView.findViewById<RelativeLayout>(WisdomClassViewIds.setting_item_root).run {
                setOnClickListener(FunctionClickListener2(listener))
            }
        }

        fun bind(item: SettingItemBean, last: Boolean) {
            with(itemView.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_title)) {
                text = item.title
            }
            with(itemView.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_content)) {
                text = item.content
            }
            with(itemView.findViewById<ImageView>(WisdomClassViewIds.setting_item_iv_arrow)) {
                visibility = if (item.isActive) View.VISIBLE else View.GONE
            }
            with(itemView.findViewById<ImageView>(WisdomClassViewIds.setting_item_iv_redpoint)) {
                visibility = if (item.isEvident) View.VISIBLE else View.GONE
            }
            with(itemView.findViewById<View>(WisdomClassViewIds.setting_item_divider)) {
                visibility = if (!last) View.VISIBLE else View.GONE
            }
            // Only inactive rows are changed here. Active rows keep the clickable state that
            // bindClick just restored.
            if (!item.isActive) {
                with(itemView.findViewById<RelativeLayout>(WisdomClassViewIds.setting_item_root)) {
                    isClickable = false
                }
            }
        }
    }
}
