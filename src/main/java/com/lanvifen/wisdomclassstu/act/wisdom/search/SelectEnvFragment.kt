/*
 * Shows the choice between holding class online or over a LAN, and moves to
 * SearchContainerFragment with an animated shared-element transition. initViews gives six views
 * the same transition names that SearchContainerFragment assigns to its own views, and binds the
 * two layouts' clicks to openSearchTab. openSearchTab builds the search fragment with a "tab"
 * argument, pairs each view here with its counterpart, and replaces wisdom_class_container with
 * the new fragment.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.search

import android.content.Context
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.util.DebugLog
import kotlinx.android.synthetic.main.frag_select_env.*

/**
 * 选择课堂环境的页面
 *  1.广域网下上课
 *  2.局域网下上课
 */
class SelectEnvFragment : BaseFragment() {
    override fun initData(context: Context) {

    }

    // true means the LAN tab (1) and false means the online tab (0), matching
    // SearchContainerFragment.updateTabs.
    private fun openSearchTab(tab: Boolean) {
        // Does nothing while the fragment is detached and activity is null.
        activity?.run {
            // The transaction goes through the activity's fragment manager, not the parent
            // fragment's child manager.
            supportFragmentManager?.run {
                beginTransaction()?.let { trans ->
                    DebugLog.log(this@SelectEnvFragment.parentFragment?.javaClass?.simpleName?:"UNKNOWN")
                    val searchFrag = SearchContainerFragment.newInstance("search")
                    val bundle = searchFrag.arguments ?: Bundle()
                    // Written into the bundle that newInstance already filled, so "tag" and "tab"
                    // are both kept.
                    bundle.putInt("tab", if (tab) 1 else 0)
                    searchFrag.arguments = bundle
                    val transitionSet = TransitionSet()
                    // 在过渡中的更改和布局改变.
                    transitionSet.addTransition(ChangeBounds())
                    // 捕获View的矩阵转变,provides 剪切/缩放 transition effect
                    transitionSet.addTransition(ChangeTransform())
                    // The bounds and transform changes run together over 200 ms while the target's
                    // tab background fades in over 400 ms.
                    transitionSet.setDuration(200L)
                    // Set on the incoming fragment, so its views animate from the positions of the
                    // views registered below.
                    searchFrag.sharedElementEnterTransition = transitionSet
                    trans.addSharedElement(select_env_iv_online, "search_iv_online")
                    trans.addSharedElement(select_env_iv_lan, "search_iv_lan")
                    trans.addSharedElement(select_env_tv_online, "search_tv_online")
                    trans.addSharedElement(select_env_tv_lan, "search_tv_lan")
                    trans.addSharedElement(select_env_layout_lan, "search_lan")
                    trans.addSharedElement(select_env_layout_online, "search_online")
                    // The transaction is not added to the back stack.
                    trans.replace(R.id.wisdom_class_container, searchFrag)
                    trans.commit()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_select_env

    override fun initViews(context: Context) {
        ViewCompat.setTransitionName(select_env_iv_online, "search_iv_online")
        ViewCompat.setTransitionName(select_env_iv_lan, "search_iv_lan")
        ViewCompat.setTransitionName(select_env_tv_online, "search_tv_online")
        ViewCompat.setTransitionName(select_env_tv_lan, "search_tv_lan")
        ViewCompat.setTransitionName(select_env_layout_lan, "search_lan")
        ViewCompat.setTransitionName(select_env_layout_online, "search_online")

        select_env_layout_online.setOnClickListener {
            openSearchTab(false)
        }
        select_env_layout_lan.setOnClickListener {
            openSearchTab(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(): SelectEnvFragment {
            return SelectEnvFragment()
        }
    }
}
