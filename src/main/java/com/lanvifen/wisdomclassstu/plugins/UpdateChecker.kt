/*
 * Asks the server for a newer app version and shows a dialog that either installs an APK already
 * downloaded or downloads one through DownloadService. autoCheckUpdate fetches the info with
 * getUpdateInfo and compares it with the installed version code. It then shows the dialog on the
 * current activity or stores the info on the application, and records the result under
 * sp_has_newversion. showUpdateDialog binds the service on confirm and rewires the confirm button
 * as progress, success or failure arrives.
 */
package com.lanvifen.wisdomclassstu.plugins

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.userdata.AccountRepository
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import com.lanvifen.wisdomclassstu.util.fileMd5
import com.lanvifen.wisdomclassstu.util.getMetaData
import com.lanvifen.wisdomclassstu.util.getVersionCode
import com.lanvifen.wisdomclassstu.util.getVersionName
import com.lanvifen.wisdomclassstu.util.spWriteBoolean
import com.lanvifen.wisdomclassstu.widgets.UpdateDialog
import java.io.File

/**
 * File-level flag read by both isCheckingUpdate functions; in this file only the error branch of
 * autoCheckUpdate sets it.
 */
private var checkingUpdate = false

/**
 * 自动检查更新
 */
fun Context.autoCheckUpdate() {
    // The flag is reset before the request, so a failed check leaves it false.
    spWriteBoolean(false, "sp_has_newversion")
    getUpdateInfo(object : ResultCallback<AppUpdateInfo> {
        override fun onError(code: Int, errMsg: String) {
            setCheckingUpdate(true)
        }

        override
        fun onSuccess(result: AppUpdateInfo) {
            // Example: installed code 10 and server newVersionCode 11 shows or stores the update;
            // a server code of 10 or lower writes false.
            if (result.newVersionCode > this@autoCheckUpdate.getVersionCode()) {
                EkwWisdomStuApp.getInstance().getCurrentActivity()?.let { it.showUpdateDialog(result) }
                    ?: run { EkwWisdomStuApp.getInstance().setUpdateInfo(result) }
                this@autoCheckUpdate.spWriteBoolean(true, "sp_has_newversion")
            } else {
                this@autoCheckUpdate.spWriteBoolean(false, "sp_has_newversion")
            }
        }
    })
}

/**
 * 是否正在进行检查更新
 */
fun isCheckingUpdate() = checkingUpdate

/**
 * 获取更新信息
 */
fun Context.getUpdateInfo(cb: ResultCallback<AppUpdateInfo>) {
    // The request carries the ZHUGE_CHANNEL meta-data value and the current version name, and cb
    // receives the result unchanged.
    AccountRepository.create(this.applicationContext).checkAppUpdate(
        getMetaData("ZHUGE_CHANNEL"),
        getVersionName(),
        cb
    )
}

/**
 * 设置当前是否正在更新
 */
fun setCheckingUpdate(value: Boolean) {
    checkingUpdate = value
}

/**
 * 展示更新弹窗
 */
fun Activity.showUpdateDialog(updateInfo: AppUpdateInfo) {
    // A local APK counts as ready only if its MD5 equals the server's; otherwise confirming starts
    // a fresh download.
    val md5 = File(AppDirs.packageDir, "lanvifen_wisdom_stu.apk").fileMd5()
    val exist = md5 == updateInfo.md5
    val confirmText = if (exist) "立即安装" else "立即更新"
    val updateContent = updateInfo.content.split("\n")
    val dialog = UpdateDialog(this)
    val intent = Intent(this, DownloadService::class.java)
    intent.putExtra("url", updateInfo.apkUrl)
    intent.putExtra("filePath", AppDirs.packageDir)
    intent.putExtra("md5", updateInfo.md5)
    // The callback is registered once binding completes. Each event replaces the confirm action:
    // it installs after success, retries through startDownload after failure, and only closes the
    // dialog during progress.
    val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service is DownloadService.ServiceBinder) {
                service.getService().setDownloadCallback(object : DownloadService.DownloadCallback {
                    override fun onSuccess() {
                        dialog.setOnConfirmClick {
                            this@showUpdateDialog.spWriteBoolean(false, "sp_has_newversion")
                            ApkInstaller.installApk("${AppDirs.packageDir}/lanvifen_wisdom_stu.apk")
                        }
                        dialog.showInstallReady()
                    }

                    override fun onFailure() {
                        dialog.setOnConfirmClick { service.getService().startDownload() }
                        dialog.showInstallFailed()
                    }

                    override fun onProgress(progress: Float) {
                        dialog.setOnConfirmClick {
                            dialog.dismiss()
                        }
                        dialog.showProgress(progress)
                    }
                })
            }
        }
    }
    // Dismissing unbinds the service, whose onUnbind calls stopSelf; the exception is ignored when
    // the dialog closes without ever binding.
    dialog.setOnDismissListener {
        try {
            unbindService(connection)
        } catch (_: Exception) {
        }
    }
    dialog.setConfirmText(confirmText)
    dialog.setCancelText("以后再说")
    dialog.setVersion(updateInfo.newVersionName)
    dialog.setUpdateInfo(updateContent)
    dialog.setForceUpdate(updateInfo.isForce)
    dialog.setOnCancelClick { dialog.dismiss() }
    dialog.setOnConfirmClick {
        if (exist) {
            ApkInstaller.installApk("${AppDirs.packageDir}/lanvifen_wisdom_stu.apk")
        } else {
            // BIND_AUTO_CREATE creates the service, and its onBind starts the download. Confirm
            // then only dismisses, and progress shows zero until callbacks arrive.
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
            dialog.setOnConfirmClick { dialog.dismiss() }
            dialog.showProgress(0f)
        }
    }
    dialog.show()
}

/**
 * The functions above in the form callers use: UpdateChecker.autoCheckUpdate(ctx), getUpdateInfo(ctx, cb),
 * showUpdateDialog(act, info), isCheckingUpdate().
 */
object UpdateChecker {
    @JvmStatic
    fun autoCheckUpdate(context: Context) = context.autoCheckUpdate()

    @JvmStatic
    fun getUpdateInfo(context: Context?, cb: ResultCallback<AppUpdateInfo>) {
        // A null context does nothing, so cb is never called.
        context?.getUpdateInfo(cb)
    }

    @JvmStatic
    fun showUpdateDialog(activity: Activity, updateInfo: AppUpdateInfo) = activity.showUpdateDialog(updateInfo)

    @JvmStatic
    fun isCheckingUpdate() = checkingUpdate
}
