/*
 * Shows a three-entry navigation list and swaps the child fragment for the chosen entry into
 * user_fl_container. newInstance stores the starting position in arguments. bindActivity selects
 * that position, fills the entries and routes item clicks to selectNavigation. refresh reads the
 * new-version flag again and redraws only the settings entry.
 */
package com.lanvifen.wisdomclassstu.act.usercenter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.NavigationAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.interfaces.Refreshable
import com.lanvifen.wisdomclassstu.models.beans.UserNavigationBean
import com.lanvifen.wisdomclassstu.util.spReadBoolean
import kotlinx.android.synthetic.main.fragment_user.*

class UserFragment : BaseFragment(), Refreshable {
    // -1 matches no entry, so the first selectNavigation call always replaces the child fragment.
    private var selectedPosition: Int = -1
    private val navigationItems = ArrayList<UserNavigationBean>()
    // The adapter is built over the same list instance that initNavigationItems and refresh
    // change.
    private val navigationAdapter = NavigationAdapter(navigationItems)

    private fun replaceFragment(fragment: Fragment) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.user_fl_container, fragment)
        fragmentTransaction.commit()
    }

    private fun initNavigationItems(context: Context) {
        navigationItems.clear()
        navigationItems.add(UserNavigationBean(R.drawable.ic_user_userinfo, "个人资料", false))
        navigationItems.add(UserNavigationBean(R.drawable.ic_user_eyeprotect, "护眼模式", false))
        // The settings entry takes the saved new-version flag, which is false when nothing is
        // stored.
        navigationItems.add(
            UserNavigationBean(
                R.drawable.ic_user_settings,
                "设置",
                spReadBoolean(context, "sp_has_newversion", false)
            )
        )
    }

    // Expects initNavigationItems to have filled the list, because fewer than three entries make
    // the index 2 assignment throw. Without a context the flag is false.
    override fun refresh() {
        // Index 2 is the settings entry
        navigationItems[2] =
            UserNavigationBean(
                R.drawable.ic_user_settings,
                "设置",
                context?.let { spReadBoolean(it, "sp_has_newversion", false) } ?: false
            )
        navigationAdapter.notifyItemChanged(2)
    }

    override fun initActivity(context: Context) {
    }

    override fun bindActivity(context: Context) {
        // Defaults to 0 with no arguments. For example, newInstance(1) arrives here as
        // selectNavigation(1), which shows EyeProtectFragment.
        selectNavigation(arguments?.getInt("position") ?: 0)
        initNavigationItems(context)
        user_rv_navigation.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )
        navigationAdapter.setItemClickListener { position ->
            selectNavigation(position)
        }
        user_rv_navigation.adapter = navigationAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int) =
            UserFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
    }

    fun selectNavigation(position: Int) {
        // Selecting the current entry again is ignored, so the child fragment is not recreated.
        // Positions outside 0 to 2 update the selection but replace nothing.
        if (selectedPosition == position) return
        selectedPosition = position
        navigationAdapter.setSelectedPosition(selectedPosition)
        when (selectedPosition) {
            0 -> replaceFragment(UserInfoFragment.create())
            1 -> replaceFragment(EyeProtectFragment.newInstance())
            2 -> replaceFragment(SettingFragment.create())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
