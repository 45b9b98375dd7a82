/*
 * Hosts the class-entry flow and picks its first page in wisdom_class_container. When
 * MdmController reports the launcher installed, it shows SelectEnvFragment so the user can choose
 * online or LAN; otherwise it goes straight to the online SearchCourseFragment.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.search

import android.content.Context
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.interfaces.Refreshable
import com.lanvifen.wisdomclassstu.manager.MdmController

/**
 * 智慧课堂的容器fragment
 */
class WisdomClassContainerFragment : BaseFragment(), Refreshable {
    /**
     * Makes the same choice as initViews and re-checks isLauncherInstalled on each call, so the
     * start page follows the current state and replaces whatever child is shown.
     */
    override fun refresh() {
        if (MdmController.isLauncherInstalled())
            replaceFragment(R.id.wisdom_class_container, SelectEnvFragment.newInstance(), false)
        else{
            replaceFragment(R.id.wisdom_class_container, SearchCourseFragment.newInstance("online"), false)
        }
    }

    override fun initData(context: Context) {

    }

    override fun getLayoutId(): Int = R.layout.frag_wisdom_class_container

    fun onShow(){

    }

    fun onHide(){

    }

    override fun initViews(context: Context) {
        if (MdmController.isLauncherInstalled())
            replaceFragment(R.id.wisdom_class_container, SelectEnvFragment.newInstance(), false)
        else{
            replaceFragment(R.id.wisdom_class_container, SearchCourseFragment.newInstance("online"), false)
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(): WisdomClassContainerFragment {
            return WisdomClassContainerFragment()
        }
    }
}
