/*
 * Shows the class flag ranking in a RecyclerView. Each row's rank badge comes from its adapter
 * position: positions 0–2 get medal drawables with empty text, and the rest show the 1-based
 * number. The row whose uid matches the app's current user shows a label and a light grey
 * background. Name, flag count and avatar come from the bean, and the avatar is loaded from its
 * URL with a default placeholder.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagRankBean
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import kotlinx.android.synthetic.main.item_flag_rank.view.*

class FlagRankAdapter(mList: ArrayList<OnClassFlagRankBean>) : RecyclerView.Adapter<FlagRankAdapter.FlagRankHolder>() {
    private val items = mList

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FlagRankHolder, position: Int) {
        // The rank shown is worked out from holder.adapterPosition, not stored in the bean, so the
        // list order alone decides each row's rank.
        holder.bind(items[position], holder.adapterPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagRankHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flag_rank, parent, false)
        return FlagRankHolder(view)
    }

    class FlagRankHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: OnClassFlagRankBean, position: Int) {
            // Shifts to a 1-based rank: adapter position 0 becomes 1 and gets the first-place
            // image, while position 4 falls into else and shows "5".
            when (position + 1) {
                1 -> {
                    //第一名用图片
                    itemView.flag_rank_item_tv_rank.run {
                        setBackgroundResource(R.drawable.ic_rank_first)
                        text = ""
                    }
                }
                2 -> {
                    //第二名用图片
                    itemView.flag_rank_item_tv_rank.run {
                        setBackgroundResource(R.drawable.ic_rank_second)
                        text = ""
                    }
                }
                3 -> {
                    //第三名用图片
                    itemView.flag_rank_item_tv_rank.run {
                        setBackgroundResource(R.drawable.ic_rank_third)
                        text = ""
                    }
                }
                else -> {
                    //其余名次用数字
                    itemView.flag_rank_item_tv_rank.run {
                        text = (position + 1).toString()
                        // Holders are recycled, so the medal branches clear the text and this
                        // branch clears the background. Otherwise a reused view would keep a stale
                        // number or medal.
                        background = null
                    }
                }
            }
            if (bean.uid == EkwWisdomStuApp.instance.uid) {
                itemView.flag_rank_item_tv_label.visibility = View.VISIBLE
                itemView.flag_rank_item_bg.setBackgroundColor(Color.parseColor("#f9f9f9"))
            } else {
                // INVISIBLE keeps the label's space, and both branches set the row background so a
                // recycled row does not keep another row's highlight.
                itemView.flag_rank_item_tv_label.visibility = View.INVISIBLE
                itemView.flag_rank_item_bg.setBackgroundColor(Color.WHITE)
            }
            itemView.flag_rank_item_tv_name.text = bean.name
            itemView.flag_rank_item_tv_num.text = bean.flags.toString()
            val request = loadImageUrl(itemView.context, bean.avatar).apply {
                dontAnimate()
                placeholder(R.drawable.ic_random_pick_avatar_default)
            }
            request.into(itemView.flag_rank_item_iv_avatar)
        }
    }
}
