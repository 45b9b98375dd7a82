/*
 * Downloads an APK from the url in a start or bind Intent into the filePath directory, checks it
 * against an optional MD5, then hands it to ApkInstaller. handleIntent is the one entry point for
 * onStartCommand, onBind and startDownload. It reads the url, filePath and md5 extras; a missing
 * url or path reports failure and stops the service. Progress, success and failure go to the one
 * DownloadCallback set through the binder, which may still be null when the download begins.
 */
package com.lanvifen.wisdomclassstu.plugins

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.fileMd5
import java.io.File

class DownloadService : Service() {

    /**
     * Only the binding Intent is kept here; startDownload replays it and onDestroy uses its url to
     * cancel the request.
     */
    private var intent: Intent? = null
    private var downloadCallback: DownloadCallback? = null
    private var expectedMd5: String? = null

    private val networkManager: HttpRequestApi = HttpRequestApi.factory.create()

    fun startDownload() {
        handleIntent(intent)
    }

    fun setDownloadCallback(downloadCallback: DownloadCallback) {
        this.downloadCallback = downloadCallback
    }

    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val url = intent.getStringExtra("url")
            val filePath = intent.getStringExtra("filePath")
            // A null md5 turns off verification in the success handler.
            expectedMd5 = intent.getStringExtra("md5")
            if (url != null && filePath != null) {
                downloadApk(url, filePath)
            } else {
                downloadCallback?.onFailure()
                stopSelf()
            }
        } else {
            downloadCallback?.onFailure()
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        this.intent = intent
        handleIntent(intent)
        return ServiceBinder(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        intent?.getStringExtra("url")?.let {
            networkManager.cancelRequest(it)
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        stopSelf()
        return true
    }

    /**
     * 下载APK
     */
    private fun downloadApk(url: String, filePath: String) {
        // The file is always saved as lanvifen_wisdom_stu.apk inside filePath, the same name the
        // success handler checks and installs.
        networkManager.downloadFile(
            LanManager.rewriteIfLan(url),
            filePath,
            "lanvifen_wisdom_stu.apk",
            onDownLoadSuccess = {
                val apkFile = File(filePath, "lanvifen_wisdom_stu.apk")
                val md5 = expectedMd5
                if (md5 != null && !apkFile.fileMd5().equals(md5, ignoreCase = true)) {
                    DebugLog.logError("文件校验失败")
                    apkFile.delete()
                    downloadCallback?.onFailure()
                    stopSelf()
                } else {
                    DebugLog.logError("文件下载成功")
                    // The callback hears of success before installation starts and before the
                    // service stops itself.
                    downloadCallback?.onSuccess()

                    // 安装
                    DebugLog.logError("$filePath/lanvifen_wisdom_stu.apk")

                    ApkInstaller.installApk("$filePath/lanvifen_wisdom_stu.apk")

                    stopSelf()
                }
            }, onDownLoading = {
                downloadCallback?.onProgress(it)
            }, onError = { _, _ ->
                DebugLog.logError("文件下载失败")
                downloadCallback?.onFailure()
                stopSelf()
            }
        )
    }

    /**
     * 下载回调函数
     */
    interface DownloadCallback {
        /**
         * 下载成功时的回调
         */
        fun onSuccess()

        /**
         * 下载失败时的回调
         */
        fun onFailure()

        /**
         * 下载进度回调
         */
        fun onProgress(progress: Float)
    }

    class ServiceBinder(private val service: DownloadService) : Binder() {
        fun getService(): DownloadService {
            return service
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        // START_STICKY lets the system recreate the service after it is killed; handleIntent then
        // gets a null Intent, reports failure and stops.
        return START_STICKY
    }
}
