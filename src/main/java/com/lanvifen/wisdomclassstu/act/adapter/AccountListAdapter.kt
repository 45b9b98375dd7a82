/*
 * Shows a list of ChooseAccountInfoBean accounts in a RecyclerView, one row per bean, and reports
 * row taps through the listener inherited from ItemClickAdapter. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder fills it from the bean and installs a click handler that calls
 * the listener with the row index.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.choose_account_item_iv_head
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.choose_account_item_tv_name
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.choose_account_item_tv_phone
import com.lanvifen.wisdomclassstu.models.beans.ChooseAccountInfoBean
import com.lanvifen.wisdomclassstu.util.loadImageUrl

class AccountListAdapter(private val mList: ArrayList<ChooseAccountInfoBean>)
    :ItemClickAdapter<AccountListAdapter.AccountHolder>(){

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: AccountHolder, position: Int) {
        val bean = mList[position]
        holder.bindAccount(bean)
        // The index passed on is the position captured when this row was bound, and nothing is
        // called when no listener is set.
        holder.setClickListener {
            itemClickListener?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountHolder {
        return AccountHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_account,parent,false))
    }

    class AccountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setClickListener(l:(View) -> Unit) {
            itemView.setOnClickListener(AccountClickListener(l))
        }

       fun bindAccount(bean: ChooseAccountInfoBean) {
           val context = itemView.context
           // The header image is cropped to a circle, and the row shows the bean's classname as
           // the name and its username as the phone.
           loadImageUrl(context,bean.headerUrl).circleCrop().into(itemView.findViewById<ImageView>(choose_account_item_iv_head))
           itemView.findViewById<TextView>(choose_account_item_tv_name).text = bean.classname
           itemView.findViewById<TextView>(choose_account_item_tv_phone).text = bean.username
       }
    }
}
