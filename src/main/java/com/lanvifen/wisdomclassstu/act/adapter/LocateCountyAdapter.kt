/*
 * Shows each LoginCountyBean's name on a button in its row. A click on that button sends the row's
 * position through CountyClickListener to the inherited itemClickListener. onBindViewHolder sets
 * the text and then installs a new listener for the bound position, which replaces the listener a
 * recycled holder had.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.login_area_btn_county
import com.lanvifen.wisdomclassstu.models.beans.LoginCountyBean
import com.lanvifen.wisdomclassstu.widgets.EkButton

class LocateCountyAdapter(mList: ArrayList<LoginCountyBean>) : ItemClickAdapter<LocateCountyAdapter.CountyViewHolder>() {

    private val counties = mList

    override fun getItemCount() = counties.size

    class CountyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCounty(bean: LoginCountyBean, position: Int) {
            itemView.findViewById<EkButton>(login_area_btn_county).text = bean.name
        }

        /**
         * The callback is passed by value, so if itemClickListener is reassigned, rows already
         * bound keep the old one until they are bound again; a null callback makes clicks do
         * nothing.
         */
        fun bindClickListener(listener: ((Int) -> Unit)?, position: Int) {
            itemView.findViewById<EkButton>(login_area_btn_county).setOnClickListener(CountyClickListener(listener, position))
        }
    }

    override fun onBindViewHolder(holder: CountyViewHolder, position: Int) {
        holder.bindCounty(counties[position], position)
        holder.bindClickListener(itemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountyViewHolder {
        return CountyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_locate_county, parent, false))
    }
}
