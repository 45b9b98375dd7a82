/*
 * Shows a read-only list of strings, one text row each, with no click handling. Each row inflates
 * item_update_info and binds only its text.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds

class UpdateInfoAdapter(private val items: List<String>) :
    RecyclerView.Adapter<UpdateInfoAdapter.UpdateInfoViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * Binding replaces the text outright, so a recycled row never shows the string it held before.
     */
    override fun onBindViewHolder(holder: UpdateInfoViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpdateInfoViewHolder {
        return UpdateInfoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_update_info, parent, false)
        )
    }

    class UpdateInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            itemView.findViewById<TextView>(WisdomClassViewIds.tv_info).text = item
        }
    }
}
