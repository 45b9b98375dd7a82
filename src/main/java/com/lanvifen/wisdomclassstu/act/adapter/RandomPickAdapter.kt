/*
 * Shows random-pick results as avatar cards, one per InterActionResultBean, each with a name, an
 * avatar and a numbered badge. The adapter passes each bean to the holder's bind together with its
 * position, the list size and the stored context, and bind does all of the view work. The list
 * size decides the avatar size and the position picks the badge icon. A bean whose uid matches the
 * app instance's uid is drawn as the current user's own card.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.models.beans.InterActionResultBean
import com.lanvifen.wisdomclassstu.util.loadImageRes
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import com.lanvifen.wisdomclassstu.widgets.CircleImageView

class RandomPickAdapter(mContext: Context, mList: List<InterActionResultBean>) :
    RecyclerView.Adapter<RandomPickAdapter.RandomPickHolder>() {

    private val context = mContext
    private val beans = mList

    class RandomPickHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Badge icons for other users' cards. The entry at the row's position is used, so these
         * eight icons cover positions 0 to 7.
         */
        private val normalNumIcons = arrayListOf(
            R.drawable.ic_random_pick_normal1,
            R.drawable.ic_random_pick_normal2,
            R.drawable.ic_random_pick_normal3,
            R.drawable.ic_random_pick_normal4,
            R.drawable.ic_random_pick_normal5,
            R.drawable.ic_random_pick_normal6,
            R.drawable.ic_random_pick_normal7,
            R.drawable.ic_random_pick_normal8
        )

        /**
         * Badge icons for the same eight positions, used on the current user's own card.
         */
        private val pickedNumIcons = arrayListOf(
            R.drawable.ic_random_pick_picked1,
            R.drawable.ic_random_pick_picked2,
            R.drawable.ic_random_pick_picked3,
            R.drawable.ic_random_pick_picked4,
            R.drawable.ic_random_pick_picked5,
            R.drawable.ic_random_pick_picked6,
            R.drawable.ic_random_pick_picked7,
            R.drawable.ic_random_pick_picked8
        )

        fun bind(bean: InterActionResultBean, position: Int, size: Int, context: Context) {
            // With three or more results, the avatar is made a square the size of the common_160dp
            // dimension. getDimension gives pixels as a float, and toInt drops the fraction. With
            // one or two results, the layout params are left as they are.
            if (size >= 3) {
                val params =
                    itemView.findViewById<ImageView>(WisdomClassViewIds.random_pick_item_iv_avatar)
                        .layoutParams
                val px = context.resources.getDimension(R.dimen.common_160dp)
                params.width = px.toInt()
                params.height = params.width
                itemView.findViewById<ImageView>(WisdomClassViewIds.random_pick_item_iv_avatar)
                    .apply {
                        layoutParams = params
                    }
            }

            itemView.findViewById<TextView>(WisdomClassViewIds.random_pick_item_tv_name).apply {
                text = bean.name
            }
            //需要判断是否是系统头像的ID
            if (bean.avatar.startsWith("http") || bean.avatar == "") {
                loadImageUrl(context, bean.avatar).apply {
                    placeholder(R.drawable.ic_random_pick_avatar_default)
                    error(R.drawable.ic_random_pick_avatar_default)
                    into(itemView.findViewById<CircleImageView>(WisdomClassViewIds.random_pick_item_iv_avatar))
                }
            } else {
                loadImageRes(context, bean.avatar.toInt()).apply {
                    placeholder(R.drawable.ic_random_pick_avatar_default)
                    error(R.drawable.ic_random_pick_avatar_default)
                    into(itemView.findViewById<CircleImageView>(WisdomClassViewIds.random_pick_item_iv_avatar))
                }
            }
            // On the current user's card, the ring and the name share one highlight color and the
            // badge comes from pickedNumIcons. Each branch sets ring color, name color and badge,
            // so a recycled holder never keeps the look of a card it showed before.
            if (bean.uid == EkwWisdomStuApp.getInstance().uid) {
                val selfColor = Color.parseColor("#05c3f9")
                itemView.findViewById<CircleImageView>(WisdomClassViewIds.random_pick_item_iv_avatar)
                    .apply {
                        setRingColor(selfColor)
                    }
                itemView.findViewById<TextView>(WisdomClassViewIds.random_pick_item_tv_name).apply {
                    setTextColor(selfColor)
                }
                itemView.findViewById<ImageView>(WisdomClassViewIds.random_pick_item_iv_num).apply {
                    setImageResource(pickedNumIcons[position])
                }
            } else {
                // On other cards, the ring and the name get two different colors and the badge
                // comes from normalNumIcons.
                val otherColor = Color.parseColor("#e7e7e7")
                itemView.findViewById<CircleImageView>(WisdomClassViewIds.random_pick_item_iv_avatar)
                    .apply {
                        setRingColor(otherColor)
                    }
                itemView.findViewById<TextView>(WisdomClassViewIds.random_pick_item_tv_name).apply {
                    setTextColor(Color.parseColor("#333333"))
                }
                itemView.findViewById<ImageView>(WisdomClassViewIds.random_pick_item_iv_num).apply {
                    setImageResource(normalNumIcons[position])
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return beans.size
    }

    override fun onBindViewHolder(holder: RandomPickHolder, position: Int) {
        // The full list size is passed along so that bind can choose the avatar size for every
        // card.
        holder.bind(beans[position], position, beans.size, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RandomPickHolder {
        return RandomPickHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_random_pick_result, parent, false)
        )
    }
}
