/*
 * Shows a list of navigation entries with a name, icon and optional badge, and keeps one entry
 * highlighted. Tapping a row records its index as the selected one and redraws the whole list so
 * the old highlight clears. It then passes that index to the item click listener inherited from
 * ItemClickAdapter.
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
import com.lanvifen.wisdomclassstu.models.beans.UserNavigationBean

class NavigationAdapter(private val items: ArrayList<UserNavigationBean>) :
    ItemClickAdapter<NavigationAdapter.NavigationViewHolder>() {
    /**
     * Index of the highlighted row. It starts at 0, so the first entry is highlighted until
     * another is chosen.
     */
    private var selectedPosition = 0


    override fun onBindViewHolder(holder: NavigationViewHolder, index: Int) {
        holder.bind(items[index], selectedPosition == index)
        holder.itemView.setOnClickListener {
            setSelectedPosition(index)
            itemClickListener?.invoke(index)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder = NavigationViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user_navigation, parent, false)
    )

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row, not just the old and new ones, because the previously selected index
        // is overwritten and not kept.
        notifyDataSetChanged()
    }

    class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: UserNavigationBean, active: Boolean) {
            with(itemView.findViewById<TextView>(WisdomClassViewIds.item_nav_tv_name)) {
                text = bean.name
            }
            with(itemView.findViewById<ImageView>(WisdomClassViewIds.item_nav_iv_badge)) {
                visibility = if (bean.hasBadge) View.VISIBLE else View.GONE
            }
            itemView.findViewById<ImageView>(WisdomClassViewIds.item_nav_iv_icon).run {
                setImageResource(bean.iconId)
            }
            // Set on every bind, so a recycled row drops an earlier highlight and only the row at
            // selectedPosition shows as selected.
            itemView.isSelected = active
        }

    }
}
