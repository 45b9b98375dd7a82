/*
 * Shows flag detail records in a RecyclerView, one row per record, with FlagDetailHolder filling
 * each row inflated from item_flag_details.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagDetailBean
import com.lanvifen.wisdomclassstu.util.formatDateTime
import kotlinx.android.synthetic.main.item_flag_details.view.*

class FlagDetailAdapter(mList: ArrayList<OnClassFlagDetailBean>) : RecyclerView.Adapter<FlagDetailAdapter.FlagDetailHolder>() {
    // Keeps the list the caller passed in, not a copy, so the row count and bound data follow that
    // list; edits to it only show after a notify call.
    private val items = mList

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FlagDetailHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagDetailHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flag_details, parent, false)
        return FlagDetailHolder(view)
    }

    class FlagDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: OnClassFlagDetailBean) {
            itemView.flag_details_item_tv_type.text = bean.typename
            itemView.flag_details_item_tv_time.text = formatDateTime(bean.time)
            // A record with flags = 3 reads "+3", so the count is shown as a gain.
            itemView.flag_details_item_tv_num.text = "+" + bean.flags
        }
    }
}
