/*
 * Shows a list of option strings where at most one row is selected. Tapping an unselected row
 * moves the selection, redraws both the old and the new row, and reports the new position to the
 * inherited itemClickListener. The selection lives only in selectedPosition, which every bind
 * reads.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds

class OptionSelectorAdapter(mList: ArrayList<String>) :
    ItemClickAdapter<OptionSelectorAdapter.OptionHolder>() {

    private val items = mList

    /**
     * -1 means nothing is selected; any other value is the index in items of the row drawn as
     * selected.
     */
    private var selectedPosition = -1

    class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Text and selected state are both set on every bind, so a recycled view drops the state
         * of the row it showed before.
         */
        fun bind(bean: String, isSelect: Boolean) {
            itemView.findViewById<TextView>(WisdomClassViewIds.option_selector_item_title).apply {
                text = bean
            }
            itemView.findViewById<TextView>(WisdomClassViewIds.option_selector_item_title).apply {
                isSelected = isSelect
            }
        }

        fun setOnItemClickListener(listener: (View) -> Unit) {
            itemView.findViewById<TextView>(WisdomClassViewIds.option_selector_item_title).apply {
                setOnClickListener(
                    OptionClickListener(listener)
                )
            }
        }
    }

    /**
     * Redraws the new row, then the old one if there was one. For example, moving from 2 to 5
     * refreshes 5 and then 2, while moving from -1 to 5 refreshes only 5.
     */
    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        if (old > -1) {
            notifyItemChanged(old)
        }
    }

    fun clearSelection() {
        val old = selectedPosition
        selectedPosition = -1
        notifyItemChanged(old)
    }

    fun getSelectedPosition() = selectedPosition

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position == selectedPosition)
        holder.setOnItemClickListener {
            // The position is read at click time, not taken from the bound position. A tap on the
            // row that is already selected does nothing, so the listener fires only when the
            // selection changes.
            if (holder.adapterPosition != selectedPosition) {
                setSelectedPosition(holder.adapterPosition)
                itemClickListener?.invoke(holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        return OptionHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_option_selector, parent, false)
        )
    }
}
