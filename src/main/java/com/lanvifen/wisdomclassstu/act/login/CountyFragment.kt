/*
 * Shows counties in a horizontally scrolling grid and, on a tap, hands the tapped item's name and
 * county_id to the host LocateAreaAct. showCounties either refills the list the adapter was built
 * on, or, given null, fills and shows a placeholder view with the hint and image. The host
 * activity must be a LocateAreaAct, or the casts throw.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.LocateCountyAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.models.beans.LoginCountyBean
import kotlinx.android.synthetic.main.frag_locate_area.*

class CountyFragment : BaseFragment() {

    companion object {
        fun newInstance(arg: String): CountyFragment {
            val fragment = CountyFragment()
            val bundle = Bundle()
            bundle.putString("arg", arg)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun observeViewModel(context: Context) {
    }

    override fun getLayoutId() = R.layout.frag_locate_area

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val countyList = ArrayList<LoginCountyBean>()
    private val adapter = LocateCountyAdapter(countyList)

    override fun initRecyclerView(context: Context) {
        // With HORIZONTAL orientation, the span count of 4 gives four rows, and items fill further
        // columns to the right.
        locate_area_rv_county.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.HORIZONTAL, false)
        locate_area_rv_county.adapter = adapter
        // The click value indexes countyList directly, which matches because the adapter was built
        // on this same list.
        adapter.setItemClickListener {
            (activity as LocateAreaAct).selectCounty(countyList[it].name, countyList[it].county_id)
        }
    }

    fun showCounties(list: ArrayList<LoginCountyBean>?, errorResId: Int = 0, hintText: String = " ") {
        // Returns without effect when the fragment is not attached, since its views and activity
        // are then unavailable.
        if (!isAdded) return
        if (list == null) {
            common_view_default_tv.text = hintText
            common_view_default_iv.setImageResource(errorResId)
            // Only the not-found image gets the selector button; for any other image the button's
            // text and visibility stay as they were.
            if (errorResId == R.drawable.ic_df_not_found) {
                common_view_default_btn.text = "点击选择"
                common_view_default_btn.visibility = View.VISIBLE
                common_view_default_btn.setOnClickListener {
                    (activity as LocateAreaAct).showAreaSelector()
                }
            }
            locate_area_default_view.visibility = View.VISIBLE
        } else {
            locate_area_default_view.visibility = View.GONE
            // Refilled in place rather than reassigned, because the adapter holds this exact list
            // instance.
            countyList.clear()
            countyList.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }
}
