/*
 * Shows an update prompt driven by intent extras, with window transitions turned off. Each
 * onResume builds or reuses a CommonDialog. Status 1 offers to install the file at filePath; any
 * other status offers to download apkUrl through DownloadService. When isForce is set, cancelling
 * the dialog exits every activity and confirming leaves it open. Otherwise, dismissing the dialog
 * finishes this activity.
 */
package com.lanvifen.wisdomclassstu.act.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.config.AppConfig
import com.lanvifen.wisdomclassstu.utils.ToastUtils
import com.lanvifen.wisdomclassstu.plugins.ApkInstaller
import com.lanvifen.wisdomclassstu.plugins.DownloadService
import com.lanvifen.wisdomclassstu.widgets.CommonDialog

/**
 * Description: app更新Act
 */

class AppUpdateAct : Activity() {

    private var dialog: CommonDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_update)
    }

    override fun onResume() {
        super.onResume()
        showUpdateDialog()
    }

    private fun showUpdateDialog() {
        // The dialog is created only once. If it is already showing from an earlier onResume,
        // nothing is rebuilt; if it is hidden, it is set up and shown again.
        if (dialog == null) {
            dialog = CommonDialog(this)
        } else if (dialog!!.isShowing) {
            return
        }
        val status = intent.getIntExtra("status", 0)
        val isForce = intent.getBooleanExtra("isForce", false)
        val apkUrl = intent.getStringExtra("apkUrl")
        val filePath = intent.getStringExtra("filePath")
        val msg = if (status == 1) "已下载新版本，是否安装？" else "检测到新版本，是否下载?"
        val submit = if (status == 1) "立即安装" else "立即下载"
        with(dialog!!) {
            setCanceledOnTouchOutside(false)
            // For a forced update, a cancel such as the back key goes to ExitAllOnCancelListener
            // and finishes all activities.
            if (isForce)
                setOnCancelListener(ExitAllOnCancelListener)
            else
                setCancelable(true)
            setForce(isForce)
                    .setMessage(msg)
                    .setConfirmText(submit)
                    .setCancelText("稍后再说")
                    .setOnConfirmListener {
                        if (status == 1) {
                            ApkInstaller.install(filePath)
                        } else {
                            startDownload(apkUrl, isForce)
                            ToastUtils.show(this@AppUpdateAct, "已经开始下载")
                        }
                        // A forced dialog stays open after confirm; a non-forced one is dismissed,
                        // which triggers the dismiss listener below.
                        if (!isForce) {
                            dismiss()
                        }
                    }
                    .show()
        }
        // Only a non-forced dialog finishes the activity when dismissed, again with no exit
        // animation.
        dialog!!.setOnDismissListener {
            if (!isForce) {
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * 开始下载apk(启动DownloadService)
     */
    private fun startDownload(url: String, isForce: Boolean) {
        // The download target always comes from AppConfig.apkFilePath, not from the filePath
        // extra.
        val intent = Intent(applicationContext, DownloadService::class.java)
        intent.putExtra("title", "示例应用学生端新版本下载中")
        intent.putExtra("url", url)
        intent.putExtra("filePath", AppConfig.apkFilePath)
        startService(intent)
    }

}
