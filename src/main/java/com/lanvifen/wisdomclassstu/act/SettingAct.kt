/*
 * Shows the settings panel as a dialog-like screen with three kinds of rows: clearing cached
 * files, an optional LAN server address row, and an app-version row. In onCreate, initView first
 * fixes the row positions from the LAN_MODE config, builds the row list and starts the update
 * check, and then initListeners wires the close, logout and title actions. The HTTP update
 * callback, the permission callback and the LAN IP dialog result all write into the shared
 * settingItems list at those fixed positions and notify the adapter. The update response is kept
 * so that installing later can use it.
 */
package com.lanvifen.wisdomclassstu.act

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.SettingItemAdapter as SettingAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.common.InputLanIpDialogAct
import com.lanvifen.wisdomclassstu.act.login.EkstuLoginAct
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.constants.AppConfig
import com.lanvifen.wisdomclassstu.models.beans.SettingItemBean
import com.lanvifen.wisdomclassstu.plugins.ApkInstaller
import com.lanvifen.wisdomclassstu.utils.DimenUtils
import com.lanvifen.wisdomclassstu.utils.FileUtil
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.util.PermissionRequester as PermissionUtil
import com.lanvifen.wisdomclassstu.utils.getConfig
import com.lanvifen.wisdomclassstu.utils.getVersionCode
import com.lanvifen.wisdomclassstu.utils.isEkstuLogin
import com.lanvifen.wisdomclassstu.utils.showToast
import com.lanvifen.wisdomclassstu.widgets.CommonDialog
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.gyf.barlibrary.ImmersionBar

class SettingAct : BaseActivity() {

    /**
     * Raw body of the last successful update-check response; it stays null until that response
     * arrives, or for good if the request fails.
     */
    private var updateResult: String? = null
    private val settingItems = ArrayList<SettingItemBean>()
    private val settingAdapter = SettingAdapter(settingItems)
    /**
     * The default of -1 matches no row index, so the click handler never opens the LAN IP dialog
     * unless LAN mode set this to 1.
     */
    private var lanIpPosition = -1
    private var versionInfoPosition = 1
    /**
     * The permission callback installs using the stored update response if the check has already
     * succeeded, and otherwise uses the overload without a response.
     */
    private val permissionUtil = PermissionUtil(object : PermissionUtil.PermissionCallback {
        override fun onGranted(permissionUtil: PermissionUtil, requestCode: Int) {
            if (updateResult != null) {
                ApkInstaller.install(this@SettingAct, updateResult!!, false)
            } else {
                ApkInstaller.install(this@SettingAct, false)
            }
        }

        override fun onDenied(permissionUtil: PermissionUtil, requestCode: Int) {
            showToast("需要开启存储权限才能更新")
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        ImmersionBar.with(this).transparentStatusBar().init()
        initView()
        initListeners()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // These positions must agree with the order used in loadSettingItems: with LAN mode the
        // rows are cache 0, LAN IP 1, version 2; without it they are cache 0, version 1.
        if(getConfig("LAN_MODE") == "ON"){
            lanIpPosition = 1
            versionInfoPosition = 2
        }
        findViewById<TextView>(R.id.setting_tv_version_name).text = "当前版本：${EkwWisdomStuApp.instance().versionName}"
        findViewById<RecyclerView>(R.id.setting_rv).let {
            // Vertical scrolling is turned off so the short settings list does not scroll on its
            // own.
            it.layoutManager = object : LinearLayoutManager(this@SettingAct, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically() = false
            }
            settingAdapter.setItemClickListener {
                // Row 0 is tested first, so the cache row always wins, and the other two cases
                // match the positions fixed above.
                when (it) {
                    0 -> showClearCacheDialog()
                    lanIpPosition -> startActivityForResult(Intent(this, InputLanIpDialogAct::class.java), InputLanIpDialogAct.requestCode)
                    // The install only starts once write-storage permission is granted; the result
                    // comes back through onRequestPermissionsResult.
                    versionInfoPosition -> permissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 11111)
                }
            }
            it.adapter = settingAdapter
        }
        // The rows must exist before checkUpdate, because its callbacks replace the version row by
        // index.
        loadSettingItems()
        checkUpdate()
    }

    /**
     * 初始化监听器等
     */
    private fun initListeners() {
        findViewById<ImageView>(R.id.setting_iv_close).setOnClickListener { finish() }
        findViewById<FrameLayout>(R.id.setting_layout_root).setOnClickListener { finish() }
        // 消耗点击事件，避免传递到根布局而关闭页面
        findViewById<RelativeLayout>(R.id.setting_layout_dialog).isClickable = true
        findViewById<EkButton>(R.id.setting_btn_logout).setOnClickListener {
            val dialog = CommonDialog(this)
            dialog.setMessage("确定要退出吗？")
                    .setNegativeText("取消")
                    .setPositiveText("确定")
                    .setPositiveClick {
                        dialog.dismiss()
                        logout()
                    }.show()
        }
        findViewById<TextView>(R.id.setting_tv_title).setOnClickListener { startActivity(Intent(this,ReadArticleAct::class.java)) }
    }

    /**
     * 检查更新
     */
    private fun checkUpdate() {
        // Request code 10003 comes back as the where argument to the callback.
        HttpClient().post(ApiUrls.verupdate(), mapOf("v" to "1.0", "channel" to getConfig("UMENG_CHANNEL"), "app_type" to "wisestu", "product" to "comm"), 10003, object : HttpClient.HttpCallback {
            override fun onSuccess(result: String, where: Int) {
                updateResult = result
                val info = ApkInstaller.parseUpdateInfo(result, "")
                // A missing parse result becomes the text "null", which updateVersionItem treats
                // the same as no update.
                val newVersionName = info?.newVersionName ?: "null"
                val newVersionCode = ApkInstaller.parseUpdateInfo(result, "")?.newVersionCode ?: 0
                updateVersionItem(newVersionName, newVersionCode)
            }

            override fun onFailure(errorMsg: String, intend: String, where: Int) {
                // With the default arguments the version row shows the up-to-date text, so a
                // failed check never offers an update.
                updateVersionItem()
            }
        })
    }

    /**
     * 退出登录
     */
    private fun logout() {
        EkwWisdomStuApp.instance().clearUserLoginInfo()
        EkwWisdomStuApp.instance().finishAll()
        // The earlier calls clear the login data and finish every activity, so the login screen is
        // started from the application context.
        if (isEkstuLogin()) {
            startActivity(Intent(applicationContext, EkstuLoginAct::class.java))
        } else {
            startActivity(Intent(applicationContext, LoginMainAct::class.java))
        }
    }

    /**
     * 加载设置项ITEM列表
     */
    private fun loadSettingItems() {
        val cacheSizeStr = getCacheSizeText()
        settingItems.clear()
        // The row is clickable only when the size text contains "B". A real size such as "500B"
        // counts, but the empty-cache message from getCacheSizeText has no "B", so that row is
        // shown as inactive.
        settingItems.add(SettingItemBean("清除缓存", cacheSizeStr, isActive = cacheSizeStr.contains("B"), isEvident = false))
        if(getConfig("LAN_MODE") == "ON"){
            val address = ApiUrls.lanAddress()
            settingItems.add(SettingItemBean("手动连接课程服务器",address ?: "手动连接服务器",isActive = true,isEvident = false))
        }
        // This is only a placeholder; checkUpdate replaces it at versionInfoPosition when the
        // request finishes.
        settingItems.add(SettingItemBean("版本更新", "正在检查更新…", isActive = false, isEvident = false))
        settingAdapter.notifyDataSetChanged()
    }

    /**
     * 刷新缓存项(清空缓存之后调用)
     */
    private fun refreshCacheItem() {
        val cacheSizeStr = getCacheSizeText()
        // Index 0 is always the cache row, whatever the LAN mode.
        settingItems[0] = SettingItemBean("清除缓存", cacheSizeStr, isActive = cacheSizeStr.contains("B"), isEvident = false)
        settingAdapter.notifyItemChanged(0)
    }

    /**
     * 刷新手动连接IP项
     */
    private fun refreshLanIpItem(){
        val address = ApiUrls.lanAddress()
        // This assumes LAN mode, since lanIpPosition only points at a real row when that mode is
        // on.
        settingItems[lanIpPosition] = SettingItemBean("手动连接课程服务器",address ?: "手动连接服务器",isActive = true,isEvident = false)
        settingAdapter.notifyItemChanged(lanIpPosition)
    }

    /**
     * 更新版本项
     * @param newVersionName String
     * @param newVersionCode Int
     */
    private fun updateVersionItem(newVersionName: String = "null", newVersionCode: Int = 0) {
        if (newVersionName == "null") {
            settingItems[versionInfoPosition] = SettingItemBean("版本更新", "已是最新版本", isActive = false, isEvident = false)
        } else {
            // A newer version is offered only when the server's code is higher than the installed
            // one. For example, server 25 against installed 24 marks the row active and
            // highlighted, while 24 against 24 shows the up-to-date text.
            if (newVersionCode > getVersionCode(this)) {
                settingItems[versionInfoPosition] = SettingItemBean("版本更新", "有新版本v$newVersionName", isActive = true, isEvident = true)
            } else {
                settingItems[versionInfoPosition] = SettingItemBean("版本更新", "已是最新版本", isActive = false, isEvident = false)
            }
        }
        settingAdapter.notifyItemChanged(versionInfoPosition)
    }

    /**
     * 显示清除缓存对话框
     */
    private fun showClearCacheDialog() {
        val dialog = CommonDialog(this)
        dialog.setMessage("清除缓存后，课程中的PPT需要重新下载，确认清除吗")
                .setPositiveClick {
                    // All three cache directories are deleted before the size is measured again,
                    // so the refreshed row reflects the cleared state.
                    FileUtil.deleteDir(AppConfig.cacheDir1)
                    FileUtil.deleteDir(AppConfig.cacheDir2)
                    FileUtil.deleteDir(AppConfig.cacheDir3)
                    dialog.dismiss()
                    showToast("清理成功")
                    refreshCacheItem()
                }.show()
    }

    /**
     * 获取缓存大小文本值
     * @return String
     */
    private fun getCacheSizeText(): String {
        // The size is the sum of the three cache directories in bytes. For example, 500 becomes
        // "500B", 2048 is formatted as KB, and 2,000,000 is formatted as MB.
        val cacheSize = FileUtil.getSize(AppConfig.cacheDir1) + FileUtil.getSize(AppConfig.cacheDir2) + FileUtil.getSize(AppConfig.cacheDir3)
        return when {
            cacheSize < 1024 -> "${cacheSize}B"
            cacheSize < 1024 * 1024 -> DimenUtils.formatKb(cacheSize)
            else -> DimenUtils.formatMb(cacheSize)
        }.run {
            // An empty cache gives "0B", which is swapped for the no-cache message.
            if (this == "0B") "暂无可清理的缓存" else this
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded so the permission helper can call onGranted or onDenied on the
        // callback above.
        permissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result from the LAN IP dialog refreshes the row; a cancelled dialog
        // leaves the old address shown.
        if(requestCode == InputLanIpDialogAct.requestCode && resultCode == Activity.RESULT_OK){
            refreshLanIpItem()
        }
    }
}
