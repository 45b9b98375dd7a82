/*
 * Shows the logged-in user's profile: a name, an avatar and six read-only rows (school, class,
 * account number, phone, birthday, sex). loadData sets the list's layout manager, asks
 * AccountRepository for the user info, and installs a placeholder adapter with blank values. A
 * successful callback builds a fresh SettingItemAdapter with the real values, replaces the list's
 * adapter, and fills in the name and avatar. On error nothing changes, so the blank rows remain.
 */
package com.lanvifen.wisdomclassstu.act.usercenter

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.adapter.SettingItemAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.models.beans.SettingItemBean
import com.lanvifen.wisdomclassstu.models.beans.UserInfoBean
import com.lanvifen.wisdomclassstu.userdata.AccountRepository
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import com.lanvifen.wisdomclassstu.widgets.CircleImageView

class UserInfoFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_user_info
    }

    /**
     * Puts the six labels in with empty values so the list has its layout before the user data is
     * shown.
     */
    private fun initInfoAdapter() {
        val array: ArrayList<SettingItemBean> = arrayListOf(
                SettingItemBean("学校", "", false, false),
                SettingItemBean("班级", "", false, false),
                SettingItemBean("翼课号", "", false, false),
                SettingItemBean("手机号码", "", false, false),
                SettingItemBean("生日", "", false, false),
                SettingItemBean("性别", "", false, false)
        )
        val adapter = SettingItemAdapter(array)
        view!!.findViewById<RecyclerView>(WisdomClassViewIds.userinfo_rv_content).apply {
            this.adapter = adapter
        }
    }

    /**
     * The layout manager is set here because initViews is empty, and it must be on the
     * RecyclerView before any adapter can lay out rows.
     */
    override fun loadData(context: Context) {
        view!!.findViewById<RecyclerView>(WisdomClassViewIds.userinfo_rv_content).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        loadUserInfo(context)
        initInfoAdapter()
    }

    override fun initViews(context: Context) {
    }

    private fun loadUserInfo(context: Context) {
        AccountRepository.create(context.applicationContext).getUserInfo(
                object : ResultCallback<UserInfoBean> {
                    override fun onSuccess(result: UserInfoBean) {
                        if (!isAdded) return
                        val phone = result.userPhone
                        // 处理手机号
                        val phoneText = if (phone != null && phone.length > 2) result.userPhone else "尚未绑定"
                        val array: ArrayList<SettingItemBean> = arrayListOf(
                                SettingItemBean("学校", result.school, false, false),
                                SettingItemBean("班级", result.classes, false, false),
                                SettingItemBean("翼课号", result.username, false, false),
                                SettingItemBean("手机号码", phoneText, false, false),
                                SettingItemBean("生日", result.birthday, false, false),
                                SettingItemBean("性别", result.sex, false, false)
                        )
                        // A new adapter replaces the placeholder one instead of updating its rows,
                        // since the placeholder list is local to initInfoAdapter.
                        val adapter = SettingItemAdapter(array)
                        view!!.findViewById<RecyclerView>(WisdomClassViewIds.userinfo_rv_content).apply {
                            this.adapter = adapter
                        }
                        view!!.findViewById<TextView>(WisdomClassViewIds.userinfo_tv_name).text = result.nicename
                        // The same default avatar serves as both placeholder and error image, so a
                        // missing or broken avatar URL still shows a picture.
                        context.loadImageUrl(result.avatar).apply {
                            placeholder(R.drawable.ic_random_pick_avatar_default)
                            error(R.drawable.ic_random_pick_avatar_default)
                            into(view!!.findViewById<CircleImageView>(WisdomClassViewIds.userinfo_iv_avatar))
                        }
                    }

                    // Failures are ignored; the placeholder rows and any existing name and avatar
                    // stay as they are.
                    override fun onError(code: Int, errMsg: String) {

                    }
                },
                true
        )
    }

    companion object {
        @JvmStatic
        fun create(): UserInfoFragment {
            return UserInfoFragment()
        }
    }

}
