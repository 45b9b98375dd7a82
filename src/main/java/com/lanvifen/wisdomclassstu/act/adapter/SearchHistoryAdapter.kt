/*
 * Shows saved search terms as rows. The adapter holds two callbacks, one for item clicks and one
 * for deletes, and each takes a row position. On every bind it wires them to the whole row and to
 * the row's delete icon. Both callbacks start as no-ops, so a click before the matching setter is
 * called does nothing.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds

class SearchHistoryAdapter(mList: ArrayList<String>) :
    RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder>() {

    private val items = mList

    private var itemClickListener: ((Int) -> Unit) = {}

    private var deleteListener: ((Int) -> Unit) = {}

    class SearchHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindTitle(title: String) {
            itemView.findViewById<TextView>(WisdomClassViewIds.search_school_history_tv_title)
                .apply {
                    text = title
                }
        }

        fun setOnItemClickListener(listener: (View) -> Unit) {
            itemView.setOnClickListener(
                HistoryClickListener(listener)
            )
        }

        /**
         * The delete icon has its own listener, separate from the listener on the whole row.
         */
        fun setOnDeleteClickListener(listener: (View) -> Unit) {
            itemView.findViewById<ImageView>(WisdomClassViewIds.search_school_history_iv_delete)
                .apply {
                    setOnClickListener(
                        HistoryClickListener(listener)
                    )
                }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SearchHistoryHolder, position: Int) {
        val item = items[position]
        holder.bindTitle(item)
        // Reports the row's position at click time, like the delete icon: rows move when one is deleted.
        holder.setOnItemClickListener {
            itemClickListener(holder.adapterPosition)
        }
        // The adapter never changes items, which is the list it was given. A delete callback must
        // therefore remove the entry itself and notify the adapter.
        holder.setOnDeleteClickListener {
            deleteListener(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryHolder {
        return SearchHistoryHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_school_history, parent, false)
        )
    }

    /**
     * Replaces any earlier listener; only the last one set is called.
     */
    fun setItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Replaces any earlier delete listener; only the last one set is called.
     */
    fun setDeleteListener(listener: (Int) -> Unit) {
        deleteListener = listener
    }
}
