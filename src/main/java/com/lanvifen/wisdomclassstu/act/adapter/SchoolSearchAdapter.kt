/*
 * Lists school search results. In each school name, the first match of the current keyword is
 * colored, and the province, city and county are shown below the name. The adapter holds the
 * keyword and hands it to every bind. A tap on a row passes the row's position to the inherited
 * itemClickListener.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.models.beans.SchoolItem

class SchoolSearchAdapter(mList: List<SchoolItem>) :
    ItemClickAdapter<SchoolSearchAdapter.SchoolSearchHolder>() {

    private val schools = mList

    /**
     * An empty keyword means no highlight. The value is changed only through setKeyword.
     */
    private var keyword = ""

    class SchoolSearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setOnItemClickListener(listener: (View) -> Unit) {
            itemView.setOnClickListener(
                SchoolClickListener(listener)
            )
        }

        /**
         * Only the first occurrence is colored. With the name "ABCABC" and the keyword "BC",
         * indexOf gives 1, so the span covers characters 1 up to 3, exclusive. If there is no
         * match or the keyword is empty, the plain name is shown.
         */
        fun bind(bean: SchoolItem, keyword: String) {
            if (keyword.isNotEmpty()) {
                val firstIndex = bean.school_name.indexOf(keyword)
                if (firstIndex > -1) {
                    val secondIndex = firstIndex + keyword.length
                    val span = SpannableString(bean.school_name)
                    span.setSpan(
                        ForegroundColorSpan(
                            Color.parseColor("#05c3f9")
                        ), firstIndex, secondIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemView.findViewById<TextView>(WisdomClassViewIds.search_result_tv_title)
                        .apply {
                            text = span
                        }
                } else {
                    itemView.findViewById<TextView>(WisdomClassViewIds.search_result_tv_title)
                        .apply {
                            text = bean.school_name
                        }
                }
            } else {
                itemView.findViewById<TextView>(WisdomClassViewIds.search_result_tv_title)
                    .apply {
                        text = bean.school_name
                    }
            }
            itemView.findViewById<TextView>(WisdomClassViewIds.search_result_tv_addr).apply {
                // The address is always shown as (province-city-county), whatever the keyword is.
                text = "(${bean.province_name}-${bean.city_name}-${bean.county_name})"
            }
        }
    }

    override fun getItemCount(): Int {
        return schools.size
    }

    override fun onBindViewHolder(holder: SchoolSearchHolder, position: Int) {
        holder.bind(schools[position], keyword)
        holder.setOnItemClickListener {
            // The position reported here is the one captured when the row was bound.
            itemClickListener?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolSearchHolder {
        return SchoolSearchHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_school_result, parent, false)
        )
    }

    /**
     * This only stores the keyword. Rows already on screen keep their old highlight until they are
     * bound again.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }
}
