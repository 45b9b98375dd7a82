/*
 * Shows the results of an answer race as rank rows, each with an avatar, a name and a rank icon
 * chosen by list position. onBindViewHolder passes each holder the bean, its index, the list size
 * and the adapter's context, and RaceResultHolder.bind does all the work. When the list has more
 * than two entries, the avatar and name are resized and spaced again. The current user's row,
 * matched by uid against the app instance, is highlighted and gets the picked icon set. Avatars
 * come either from a URL or from a drawable resource id stored as text.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.answer_race_result_item_iv_avatar
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.answer_race_result_item_iv_rank
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.answer_race_result_item_tv_name
import com.lanvifen.wisdomclassstu.models.beans.InterActionResultBean
import com.lanvifen.wisdomclassstu.util.loadImageRes
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import com.lanvifen.wisdomclassstu.util.pxToDp
import com.lanvifen.wisdomclassstu.widgets.CircleImageView

class RaceResultAdapter(private val mContext: Context, private val mList: ArrayList<InterActionResultBean>)
    : RecyclerView.Adapter<RaceResultAdapter.RaceResultHolder>() {

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RaceResultHolder, position: Int) {
        // The total size is passed so each row can choose its layout from how many results there
        // are.
        holder.bind(mList[position], position, mList.size,mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RaceResultHolder {
        return RaceResultHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_answer_race_result, parent, false))
    }

    class RaceResultHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){

        /**
         * Rank icons are indexed by position, from entry 0 for the first row up to entry 7 for the
         * eighth; each list holds eight entries.
         */
        private val normalIcons = arrayListOf<Int>().apply {
            add(R.drawable.ic_random_pick_normal1)
            add(R.drawable.ic_random_pick_normal2)
            add(R.drawable.ic_random_pick_normal3)
            add(R.drawable.ic_random_pick_normal4)
            add(R.drawable.ic_random_pick_normal5)
            add(R.drawable.ic_random_pick_normal6)
            add(R.drawable.ic_random_pick_normal7)
            add(R.drawable.ic_random_pick_normal8)
        }
        
        /**
         * These are the highlighted counterparts of normalIcons at the same indices, used for the
         * current user's own row.
         */
        private val pickedIcons = arrayListOf<Int>().apply {
            add(R.drawable.ic_random_pick_picked1)
            add(R.drawable.ic_random_pick_picked2)
            add(R.drawable.ic_random_pick_picked3)
            add(R.drawable.ic_random_pick_picked4)
            add(R.drawable.ic_random_pick_picked5)
            add(R.drawable.ic_random_pick_picked6)
            add(R.drawable.ic_random_pick_picked7)
            add(R.drawable.ic_random_pick_picked8)
        }
        
        

        fun bind(bean: InterActionResultBean,index:Int,total:Int,context:Context) {
            // Only lists of three or more change the layout; with one or two results the inflated
            // sizes and margins stay as they are.
            if(total > 2) {
                //根据个数调整头像的大小
                val margin = context.resources.getDimension(R.dimen.common_48dp).toInt()
                val marginTop = context.resources.getDimension(R.dimen.common_42dp).toInt()
                // The cast requires the avatar to sit in a RelativeLayout, and the params object
                // is changed and then set back so the new size takes effect.
                val params: RelativeLayout.LayoutParams = itemView.findViewById<CircleImageView>(answer_race_result_item_iv_avatar).layoutParams as RelativeLayout.LayoutParams
                params.width = context.resources.getDimension(R.dimen.common_74dp).toInt()
                params.height = context.resources.getDimension(R.dimen.common_74dp).toInt()
                params.setMargins(margin,marginTop,margin,0)
                itemView.findViewById<CircleImageView>(answer_race_result_item_iv_avatar).layoutParams = params

                val paramsName: RelativeLayout.LayoutParams = itemView.findViewById<TextView>(answer_race_result_item_tv_name).layoutParams as RelativeLayout.LayoutParams
                paramsName.setMargins(0,context.resources.getDimension(R.dimen.common_22dp).toInt(),0,context.resources.getDimension(R.dimen.common_44dp).toInt())
                itemView.findViewById<TextView>(answer_race_result_item_tv_name).layoutParams = paramsName
                // getDimension returns pixels, pxToDp converts them, and setTextSize treats the
                // resulting number as scaled pixels.
                itemView.findViewById<TextView>(answer_race_result_item_tv_name).setTextSize(pxToDp(context.resources.getDimension(R.dimen.text_20sp)).toFloat())

            }
            // Comparing uid with the app-wide uid marks the logged-in student's row; for example,
            // at index 0 that row shows pickedIcons[0] instead of normalIcons[0].
            if(bean.uid == EkwWisdomStuApp.instance.uid) {
                itemView.findViewById<CircleImageView>(answer_race_result_item_iv_avatar).setRingColor(Color.parseColor("#05c3f9"))
                itemView.findViewById<TextView>(answer_race_result_item_tv_name).setTextColor(Color.parseColor("#05c3f9"))
                itemView.findViewById<ImageView>(answer_race_result_item_iv_rank).setImageResource(pickedIcons[index])
            }else{
                itemView.findViewById<CircleImageView>(answer_race_result_item_iv_avatar).setRingColor(Color.parseColor("#e7e7e7"))
                itemView.findViewById<TextView>(answer_race_result_item_tv_name).setTextColor(Color.parseColor("#333333"))
                itemView.findViewById<ImageView>(answer_race_result_item_iv_rank).setImageResource(normalIcons[index])

            }

            itemView.findViewById<TextView>(answer_race_result_item_tv_name).text = bean.name

            // URLs and empty strings go to loadImageUrl, where the placeholder and error drawable
            // cover a blank avatar. Any other value is parsed as an Int resource id and loaded
            // with loadImageRes.
            if(bean.avatar.startsWith("http") || bean.avatar == "") {
                loadImageUrl(context, bean.avatar).placeholder(R.drawable.ic_random_pick_avatar_default).error(R.drawable.ic_random_pick_avatar_default).into(itemView.findViewById<CircleImageView>(answer_race_result_item_iv_avatar))
            }else{
                val avatarResId =  bean.avatar.toInt()
                loadImageRes(context, avatarResId).placeholder(R.drawable.ic_random_pick_avatar_default).error(R.drawable.ic_random_pick_avatar_default).into(itemView.findViewById<CircleImageView>(answer_race_result_item_iv_avatar))
            }

        }
    }
}
