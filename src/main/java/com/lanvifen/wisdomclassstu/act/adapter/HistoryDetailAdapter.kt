/*
 * Binds HistoryDetailBean items to rows that show the name and, unless noscore is set, the score.
 * A click on a row's root view reports its position to the inherited itemClickListener. The holder
 * finds its three views once when it is created, so each bind only sets text, visibility and the
 * listener.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.models.beans.HistoryDetailBean

class HistoryDetailAdapter(mList: ArrayList<HistoryDetailBean>) : ItemClickAdapter<HistoryDetailAdapter.HistoryDetailViewHolder>() {

    private val details = mList

    override fun getItemCount() = details.size

    class HistoryDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.history_detail_item_title)
        val scoreView: TextView = itemView.findViewById(R.id.history_detail_item_score)
        val rootView: View = itemView.findViewById(R.id.history_detail_root)
    }

    override fun onBindViewHolder(holder: HistoryDetailViewHolder, position: Int) {
        holder.titleView.text = details[position].name
        holder.scoreView.apply {
            // Visibility is set in both branches, so a recycled holder that hid the score shows it
            // again for a scored item.
            if (details[position].noscore) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = details[position].score.toString()
            }
        }
        holder.rootView.setOnClickListener {
            // This reports the position captured at bind time, not the holder's current
            // adapterPosition.
            itemClickListener?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryDetailViewHolder {
        return HistoryDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_history_detail, parent, false)
        )
    }
}
