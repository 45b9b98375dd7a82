/*
 * Hosts a two-tab strip that switches between online and LAN course search and swaps the matching
 * child fragment into search_course_container. initViews gives the tab views the transition names
 * that SelectEnvFragment uses for its shared elements, fades in the tab background and wires the
 * clicks. initData then reads the "tab" argument, defaulting to 0, and applies it. updateTabs both
 * restyles the tabs and replaces the child, so every click builds a new child fragment.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.search

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.core.view.ViewCompat
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.interfaces.Refreshable
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import kotlinx.android.synthetic.main.frag_search_container.*

/**
 * 搜索的容器fragment
 * 包含 (局域网的搜索fragment 和 广域网的搜索fragment)
 */
class SearchContainerFragment : BaseFragment(), Refreshable {

    // Set from the arguments in initData; tab clicks do not update it.
    private var currentTab: Int = 0

    //0 是广域网的搜索 1是局域网的搜索
    private fun updateTabs(tab: Int) {
        // The selected tab's own controls are disabled so that only the other tab stays clickable.
        // The selected label gets colorPrimary and the other turns white; for example, tab 0
        // disables the online layout and colours the online text.
        when (tab) {
            0 -> {
                search_tab_layout_lan.isEnabled = true
                search_tab_iv_lan.isEnabled = true
                search_tab_iv_online.isEnabled = false
                search_tab_layout_online.isEnabled = false
                search_tab_tv_online.setTextColor(resources.getColor(R.color.colorPrimary))
                search_tab_tv_lan.setTextColor(Color.WHITE)
            }
            1 -> {
                search_tab_layout_lan.isEnabled = false
                search_tab_iv_lan.isEnabled = false
                search_tab_iv_online.isEnabled = true
                search_tab_layout_online.isEnabled = true
                search_tab_tv_lan.setTextColor(resources.getColor(R.color.colorPrimary))
                search_tab_tv_online.setTextColor(Color.WHITE)
            }
            else -> {
                // Any value other than 0 or 1, such as a bad "tab" argument, throws before any
                // fragment is replaced.
                throw IllegalStateException("Illegal Tab value: $tab")
            }
        }
        replaceFragment(
            R.id.search_course_container,
            if (tab == 0) SearchCourseFragment.newInstance("online") else SearchResultFragment(),
            false
        )
    }

    override fun getLayoutId(): Int = R.layout.frag_search_container

    override fun initViews(context: Context) {
        // These names must equal those set in SelectEnvFragment and passed to addSharedElement, or
        // the shared-element transition cannot pair the views.
        ViewCompat.setTransitionName(search_tab_iv_online, "search_iv_online")
        ViewCompat.setTransitionName(search_tab_iv_lan, "search_iv_lan")
        ViewCompat.setTransitionName(search_tab_tv_online, "search_tv_online")
        ViewCompat.setTransitionName(search_tab_tv_lan, "search_tv_lan")
        ViewCompat.setTransitionName(search_tab_layout_lan, "search_lan")
        ViewCompat.setTransitionName(search_tab_layout_online, "search_online")
        search_tab_bg.animate().alpha(1f).setDuration(400).start()
        search_tab_layout_online.setOnClickListener {
            updateTabs(0)
            // Switching to online also stops the LAN manager; the LAN tab click does not start
            // anything here.
            LanManager.instance.stop()
        }
        search_tab_layout_lan.setOnClickListener {
            updateTabs(1)
        }
    }

    override fun initData(context: Context) {
       // A null arguments bundle or a missing "tab" key both give 0, the online tab.
       val tab= arguments?.getInt("tab")?:0
        currentTab=tab
        updateTabs(tab)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun refresh() {

    }


    companion object Factory {
        @JvmStatic
        fun newInstance(tag: String): SearchContainerFragment {
            val fragment = SearchContainerFragment()
            // A fresh fragment has no arguments, so a new Bundle is made. Callers such as
            // SelectEnvFragment then add "tab" to this same bundle, keeping "tag".
            val bundle=fragment.arguments?:Bundle()
            bundle.putString("tag",tag)
            fragment.arguments=bundle
            return fragment
        }
    }

}
