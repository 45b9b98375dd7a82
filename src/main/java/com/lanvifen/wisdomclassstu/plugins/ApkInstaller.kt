package com.lanvifen.wisdomclassstu.plugins

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.common.AppUpdateAct
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.util.fileMd5
import com.lanvifen.wisdomclassstu.util.getVersionCode
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 安装APK使用
 */
public object ApkInstaller {

    @JvmStatic
    public fun installApk(apkPath: String) {
        DebugLog.log("============>>> install apk from $apkPath")
        val file = File(apkPath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A missing permission only adds a hint. The installer is launched in every branch.
            if (!EkwWisdomStuApp.Companion.instance.packageManager.canRequestPackageInstalls()) {
                showToast(EkwWisdomStuApp.Companion.instance, "需要[允许安装未知来源的应用]才能完成升级")
                launchInstaller(file)
            } else {
                launchInstaller(file)
            }
        } else {
            launchInstaller(file)
        }
    }

    /** installApk under the name the update screen uses. */
    @JvmStatic
    public fun install(apkPath: String?) {
        if (apkPath != null) installApk(apkPath)
    }

    /**
     * Offers the update a check-update answer describes on the update screen: status 1 (install) when the
     * package already downloaded has the answer's MD5, else 0 (download).
     */
    @JvmStatic
    public fun install(context: Context, updateResult: String, isForce: Boolean) {
        val info = parseUpdateInfo(updateResult, "") ?: return
        val apk = File(AppDirs.packageDir, APK_NAME)
        val downloaded = apk.exists() && apk.fileMd5().equals(info.md5, ignoreCase = true)
        openUpdateScreen(context, if (downloaded) 1 else 0, isForce, info.apkUrl, apk.absolutePath)
    }

    /** Offers to install the package already downloaded, when there is one. */
    @JvmStatic
    public fun install(context: Context, isForce: Boolean) {
        val apk = File(AppDirs.packageDir, APK_NAME)
        if (apk.exists()) {
            openUpdateScreen(context, 1, isForce, null, apk.absolutePath)
        }
    }

    private fun openUpdateScreen(context: Context, status: Int, isForce: Boolean, apkUrl: String?, filePath: String) {
        val intent = Intent(context, AppUpdateAct::class.java)
        intent.putExtra("status", status)
        intent.putExtra("isForce", isForce)
        intent.putExtra("apkUrl", apkUrl)
        intent.putExtra("filePath", filePath)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Reads the "data" of the check-update answer (url, content, latestversion, versionCode, MD5,
     * update_param keyed by version name, "T" = forced; a version missing from it is forced). Null when it
     * does not parse.
     */
    @JvmStatic
    public fun parseUpdateInfo(result: String?, localVersionName: String): AppUpdateInfo? {
        if (result == null) return null
        return try {
            val json = JSONObject(result)
            val forceUpdate = "T" == json.optJSONObject("update_param")?.optString(localVersionName, "T") ?: "T"
            AppUpdateInfo(json.getString("url"), json.getString("content"), forceUpdate,
                    json.getString("latestversion"), json.getInt("versionCode"), json.getString("MD5"))
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Deletes the downloaded package: always when force is set, otherwise only when it is not newer than
     * the installed app.
     */
    @JvmStatic
    public fun clearCache(context: Context, force: Boolean) {
        val apk = File(AppDirs.packageDir, APK_NAME)
        if (!apk.exists()) return
        val archiveCode = context.packageManager.getPackageArchiveInfo(apk.absolutePath, 0)?.versionCode ?: 0
        if (force || archiveCode <= context.getVersionCode()) {
            apk.delete()
        }
    }

    private const val APK_NAME = "lanvifen_wisdom_stu.apk"

    private fun launchInstaller(file: File) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //7.0之后的安装方式区别
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            // setFlags replaces all flags, so it must run before addFlags or NEW_TASK is lost. The
            // read grant lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // started from the application context, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The authority must match the manifest provider, and the file must lie under its
            // configured paths, or getUriForFile throws.
            val contentUri = FileProvider.getUriForFile(EkwWisdomStuApp.Companion.instance, "com.lanvifen.wisdomclassstu.fileprovider", file)
            intent.setData(contentUri)
            DebugLog.log("fileProvider $contentUri")
            EkwWisdomStuApp.Companion.instance.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            EkwWisdomStuApp.Companion.instance.startActivity(intent)
        }
    }
}
