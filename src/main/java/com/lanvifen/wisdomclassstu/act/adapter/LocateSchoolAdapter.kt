package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.locate_school_item_tv_label
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.locate_school_item_tv_title
import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean

/**
 * Lists schools, labelling the first school of each key. schools refers to the same list object
 * passed in.
 */
class LocateSchoolAdapter(mList: ArrayList<LocateSchoolBean>) : ItemClickAdapter<LocateSchoolAdapter.SchoolViewHolder>() {

    private val schools = mList

    // Positions of the first school of each key group; these rows show the key label
    private val headerPositions = arrayListOf<Int>()

    override fun getItemCount() = schools.size

    class SchoolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setClickListener(listener: (View) -> Unit) {
            itemView.findViewById<TextView>(locate_school_item_tv_title).setOnClickListener(SchoolItemClickListener(listener))
        }

        fun bindPlain(item: LocateSchoolBean) {
            itemView.findViewById<TextView>(locate_school_item_tv_label).visibility = View.GONE
            itemView.findViewById<TextView>(locate_school_item_tv_title).text = item.name
        }

        fun bindHeader(item: LocateSchoolBean) {
            itemView.findViewById<TextView>(locate_school_item_tv_label).visibility = View.VISIBLE
            itemView.findViewById<TextView>(locate_school_item_tv_label).text = item.key
            itemView.findViewById<TextView>(locate_school_item_tv_title).text = item.name
        }

    }

    override fun onBindViewHolder(holder: SchoolViewHolder, position: Int) {
        // Header rows (the first of each run of equal key) show the key label. Other rows hide
        // it, so a recycled header does not keep its label.
        val previousKey = if (position == 0) " " else schools[position - 1].key
        if (schools[position].key != previousKey) holder.bindHeader(schools[position])
        else holder.bindPlain(schools[position])
        holder.setClickListener {
            // Reports the position bound here, not the current adapter position.
            itemClickListener?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolViewHolder {
        // headerPositions is rebuilt each time a holder is created; bind compares with the
        // previous row's key instead, so it follows list changes. Groups are
        // consecutive runs of equal key: keys A, A, B give headers at 0 and 2, and a key split
        // into two runs gets two labels.
        headerPositions.clear()
        // Starting from a single space makes the first school a header unless its key is a space.
        var lastIndex = " "
        schools.forEach {
            if (it.key != lastIndex) {
                headerPositions.add(schools.indexOf(it))
                lastIndex = it.key
            }
        }
        return SchoolViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_locate_school, parent, false))
    }
}
