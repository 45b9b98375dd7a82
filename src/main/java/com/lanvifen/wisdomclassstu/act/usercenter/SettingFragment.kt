/*
 * Shows the user-center settings screen: a five-row list (cache clearing, version update, service
 * phone, privacy policy, feedback) plus a logout button. loadData fills settingItems in a fixed
 * order, and every later update overwrites a row by index, so row positions must stay as loadData
 * builds them. Update checks go through UpdateChecker; a newer result is cached in updateInfo so
 * later taps only reshow the dialog. The async callbacks check isAdded before they touch rows or
 * dialogs. The loading dialog is created lazily and dropped in onDestroyView.
 */
package com.lanvifen.wisdomclassstu.act.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.BuildConfig
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.adapter.SettingItemAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.models.beans.SettingItemBean
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import com.lanvifen.wisdomclassstu.util.SystemFileUtils
import com.lanvifen.wisdomclassstu.util.addFragmentToContainer
import com.lanvifen.wisdomclassstu.util.callPhone
import com.lanvifen.wisdomclassstu.util.formatKb
import com.lanvifen.wisdomclassstu.util.formatMb
import com.lanvifen.wisdomclassstu.util.getVersionCode
import com.lanvifen.wisdomclassstu.util.getVersionName
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import android.view.View

class SettingFragment : BaseFragment() {


    override fun getLayoutResId(): Int {
        return R.layout.frag_user_settings
    }


    /**
     * Backing list shared with settingAdapter; rows are replaced in place and the adapter is
     * notified per index, so the list object itself must never be reassigned.
     */
    private val settingItems: ArrayList<SettingItemBean> = ArrayList()
    private val settingAdapter = SettingItemAdapter(settingItems)


    /**
     * Stays null until a check finds a newer version, so the click handler on row 1 can tell
     * whether to check again or just show the dialog.
     */
    private var updateInfo: AppUpdateInfo? = null
    private var loadingDialog: LoadingDialog? = null


    /**
     * Sums the byte sizes of four app directories and formats the total by magnitude: below 1024
     * it prints raw bytes with a "B" suffix (e.g. 512 gives "512B"), below 1 MiB it uses formatKb,
     * otherwise formatMb.
     */
    private fun computeCacheSize(): String {
        var cacheSize = SystemFileUtils.getDirSize(AppDirs.picturesDir) + SystemFileUtils.getDirSize(AppDirs.resImageDir)
        cacheSize += SystemFileUtils.getDirSize(AppDirs.tempDir)
        cacheSize += SystemFileUtils.getDirSize(AppDirs.packageDir)
        val size = if (cacheSize < 1024) {
            cacheSize.toString() + "B"
        } else if (cacheSize < 1024 * 1024) {
            cacheSize.formatKb()
        } else {
            cacheSize.formatMb()
        }
        // An empty cache gives exactly "0B", which is swapped for a fixed message so the row does
        // not show a zero size.
        return if (size == "0B") {
            "暂无可清理的缓存"
        } else size
    }

    private fun showServiceCallDialog() {
        CommonAlertDialog(activity).apply {
            setMessage("400-555-0199")
            setCancelText("取消")
            setConfirmText("呼叫")
            setConfirmListener { _, _ ->
                activity?.let { act -> callPhone(act, "4005550199") }
            }
        }.show()
    }

    /**
     * On confirm, clears the same four directories that computeCacheSize measures, so the
     * recomputed size reflects the cleanup.
     */
    private fun showClearCacheDialog(context: Context) {
        CommonAlertDialog(context).apply {
            setMessage("确定清除已缓存的课程资源吗，清除后需要重新下载哦")
            setConfirmListener { dia, _ ->
                SystemFileUtils.clearDirectory(AppDirs.picturesDir)
                SystemFileUtils.clearDirectory(AppDirs.resImageDir)
                SystemFileUtils.clearDirectory(AppDirs.tempDir)
                SystemFileUtils.clearDirectory(AppDirs.packageDir)
                dia.dismiss()
                clearCache()
            }
        }.show()
    }

    /**
     * Recomputes the size after clearing and rewrites row 0; the third field is true only when the
     * text ends in "B", so the empty-cache message (no "B" suffix) sets it false while a leftover
     * size like "300B" keeps it true.
     */
    private fun clearCache() {
        context?.showToast("清理成功")
        val size = computeCacheSize()
        settingItems[0] = SettingItemBean("清除缓存", size, size.endsWith("B"), false)
        settingAdapter.notifyItemChanged(0)

    }

    /**
     * The logout request is fire-and-forget: DefaultStringHandler discards the reply and the local
     * session is cleared at once, so logout finishes even when the request fails.
     */
    private fun logout() {
        HttpRequestApi.getInstance().post(
                ApiUrls.logoutUrl(),
                params = HashMap(),
                callback = DefaultStringHandler
        )

        EkwWisdomStuApp.getInstance().clearUserLoginInfo()
        // All activities are finished before the login screen starts, so the user cannot navigate
        // back into the logged-in screens.
        EkwWisdomStuApp.getInstance().finishAll()
        startActivity(Intent(context, LoginMainAct::class.java))

    }

    /**
     * Manual check from a tap on row 1; unlike the check in loadData it shows a loading dialog and
     * opens the update dialog right away when a newer version is found.
     */
    private fun checkAppUpdate(context: Context) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog?.show()
        UpdateChecker.getUpdateInfo(
                context,
                object : ResultCallback<AppUpdateInfo> {
                    override fun onError(code: Int, errMsg: String) {
                        // The callback can arrive after the fragment is detached; returning early
                        // avoids touching its rows or activity.
                        if (!isAdded) return

                        loadingDialog?.dismiss()
                    }

                    override fun onSuccess(result: AppUpdateInfo) {
                        if (!isAdded) return

                        loadingDialog?.dismiss()
                        // Compares the remote version code with the installed one; e.g. remote 12
                        // against installed 11 marks an update, and an equal code falls to the
                        // up-to-date branch.
                        if (result.newVersionCode > context.getVersionCode()) {
                            // 有更新
                            // Stored only when a newer version exists.
                            updateInfo = result
                            activity?.let { act ->
                                UpdateChecker.showUpdateDialog(act, result)
                            }
                            settingItems[1] = SettingItemBean("版本更新", "有新版本v${result.newVersionName}", true, true)
                        } else {
                            settingItems[1] = SettingItemBean("版本更新", "已是最新版本", false, false)
                        }
                        settingAdapter.notifyItemChanged(1)
                    }
                }
        )
    }


    override fun initViews(context: Context) {
        view!!.findViewById<TextView>(WisdomClassViewIds.setting_tv_version_name).text =
                "当前版本：V" + context.getVersionName()
        view!!.findViewById<RecyclerView>(WisdomClassViewIds.setting_rv_content).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        view!!.findViewById<RecyclerView>(WisdomClassViewIds.setting_rv_content).apply {
            adapter = settingAdapter
        }
        // Positions map to the row order built in loadData: 0 cache, 1 update, 2 phone, 3 privacy,
        // 4 feedback.
        settingAdapter.setItemClickListener { pos ->
            when (pos) {
                0 -> {
                    // 清除缓存
                    showClearCacheDialog(context)
                }
                1 -> {
                    // 检测应用更新
                    if (updateInfo == null) {
                        checkAppUpdate(context)
                    } else {
                        // 有更新
                        activity?.let { act -> UpdateChecker.showUpdateDialog(act, updateInfo!!) }
                    }
                }
                2 -> {
                    // 客服电话
                    showServiceCallDialog()
                }
                3 -> {
                    // 隐私政策
                    val fragment = BaseWebViewFragment.create("privacy")
                    // The fragment from create may have no arguments yet, so a new Bundle is used
                    // in that case before the url is added.
                    val bundle = fragment.arguments ?: Bundle()
                    bundle.putString("url", "https://mapi.example/url/getpage?renderpage=personal-privacy")
                    fragment.arguments = bundle
                    this@SettingFragment.addFragmentToContainer(fragment, R.id.user_fl_container)
                }
                4 -> {
                    // 意见反馈
                    startActivity(Intent(context, FeedBackAct::class.java))
                }
            }
        }
        val tvLogout = view!!.findViewById<EkButton>(WisdomClassViewIds.setting_btn_logout)
        // The logout button is hidden only when MdmController reports its launcher installed and
        // the build type is not "debug"; debug builds always show it.
        if (MdmController.isLauncherInstalled() && BuildConfig.BUILD_TYPE != "debug") {
            tvLogout.visibility = View.GONE
        } else {
            tvLogout.visibility = View.VISIBLE
        }

        view!!.findViewById<EkButton>(WisdomClassViewIds.setting_btn_logout).setOnClickListener {
            CommonAlertDialog(activity).apply {
                setMessage("确定要退出吗？")
                setCancelText("取消")
                setConfirmText("确定")
                setConfirmListener { dia, _ ->
                    dia.dismiss()
                    logout()
                }
            }.show()
        }
    }

    /**
     * Rebuilds the five rows from scratch, then starts a silent update check that only updates row
     * 1's text and caches updateInfo without opening a dialog.
     */
    override fun loadData(context: Context) {
        val cacheSize = computeCacheSize()
        settingItems.clear()
        settingItems.add(SettingItemBean("清除缓存", cacheSize, true, false))
        settingItems.add(SettingItemBean("版本更新", "正在检查更新…", false, false))
        settingItems.add(SettingItemBean("客服电话", "400-555-0199", true, false))
        settingItems.add(SettingItemBean("隐私政策", "", true, false))
        settingItems.add(SettingItemBean("意见反馈", "", true, false))
        settingAdapter.notifyDataSetChanged()
        UpdateChecker.getUpdateInfo(
                context,
                object : ResultCallback<AppUpdateInfo> {
                    override fun onError(code: Int, errMsg: String) {
                        if (!isAdded) return

                        // On failure, row 1 gets empty text with its third field set true.
                        settingItems[1] = SettingItemBean("版本更新", "", true, false)
                        settingAdapter.notifyItemChanged(1)
                    }

                    override fun onSuccess(result: AppUpdateInfo) {
                        if (!isAdded) return

                        // As in checkAppUpdate, updateInfo is only stored here when a newer
                        // version exists.
                        if (result.newVersionCode > context.getVersionCode()) {
                            // 有更新
                            updateInfo = result
                            settingItems[1] = SettingItemBean("版本更新", "有新版本v${result.newVersionName}", true, true)
                        } else {
                            settingItems[1] = SettingItemBean("版本更新", "已是最新版本", false, false)
                        }
                        settingAdapter.notifyItemChanged(1)
                    }
                }
        )
    }

    /**
     * Dismisses and drops the dialog so that a later view builds a fresh one from its own context.
     */
    override fun onDestroyView() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun create(): SettingFragment {
            return SettingFragment()
        }
    }

}
