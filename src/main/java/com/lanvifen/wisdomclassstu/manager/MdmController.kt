/*
 * Controls the launcher package's MDM features by sending it broadcasts: screen or navigation-bar
 * lock, URL whitelist and network-control release. Each sender first checks the launcher's
 * versionCode and then picks either the newer action and extras or the older ones. Every sender
 * returns whether the launcher is installed, not whether the broadcast was handled. MdmController
 * exposes the installed check, the whitelist call and an ABI check as static methods.
 */
package com.lanvifen.wisdomclassstu.manager

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.isPackageInstalled

/*
 * MDM 广播封装，广播发给 launcher（com.lanvifen.launcher）：
 *   1. 锁屏 / 屏蔽系统导航栏（mdmLockNavigations / mdmUnlockNavigations）。
 *   2. 网址白名单（mdmAddUrlWhiteList）。
 *   3. 网站管控（mdmReleaseNetControl）。
 * 各函数发出广播后返回 launcher 是否已安装。
 */

/**
 * launcher 是否已安装。
 */
fun isLauncherInstalled(): Boolean = isPackageInstalled("com.lanvifen.launcher")

/**
 * launcher 的 versionCode 是否 ≥ 240；满足时使用新的广播参数。
 */
private fun isLauncherVersionOk(context: Context): Boolean =
    try {
        // If the package info is null, versionCode falls back to 0. A missing package lands in the
        // catch block. Either way the older broadcast format is used.
        val packageInfo = context.packageManager?.getPackageInfo("com.lanvifen.launcher", PackageManager.GET_GIDS)
        (packageInfo?.versionCode ?: 0) >= 240
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

/**
 * 下发网址白名单。
 * 新版本走 ArrayList&lt;String&gt; extra；旧版本走 ","拼接的单 String extra。
 */
fun Context.mdmAddUrlWhiteList(urlList: java.util.ArrayList<String>): Boolean {
    val intent: Intent
    // The version is looked up again on every call, so it is never cached.
    if (isLauncherVersionOk(this)) {
        intent = Intent("com.lanvifen.launcher.mdm.action.EXTRA_URL_WHITE")
        intent.putStringArrayListExtra("url", urlList)
    } else {
        // For example, ["a.com", "b.com"] becomes "a.com,b.com". An empty list leaves length 0, so
        // nothing is trimmed and the extra is "".
        val urlStr = StringBuffer().apply {
            for (url in urlList) {
                append(url).append(",")
            }
            // 去掉末尾多余的逗号
            if (length > 0) {
                deleteCharAt(length - 1)
            }
        }.toString()
        intent = Intent("com.lanvifen.launcher.mdm.action.EXTRA_URL_WHITE").apply { putExtra("url", urlStr) }
    }
    DebugLog.log("mdm broadcast: addWhiteListIntent $urlList")
    sendBroadcast(intent)
    // isLauncherInstalled is checked only after sending, so the broadcast goes out even when the
    // launcher is absent.
    return isLauncherInstalled()
}

/**
 * 锁定屏幕 + 屏蔽系统导航栏。新版本广播 extra 含 duration 与 lock；旧版本只隐藏导航栏。
 */
fun Context.mdmLockNavigations(): Boolean {
    DebugLog.log("mdm controller ===> mdm, Lock")
    val intent: Intent
    if (isLauncherVersionOk(this)) {
        intent = Intent("com.lanvifen.launcher.mdm.action.LOCK_SCREEN").apply {
            putExtra("duration", 3600)
            putExtra("lock", true)
        }
    } else {
        intent = Intent("com.lanvifen.launcher.mdm.action.NAVI_BAR_INVISIBLE").apply {
            putExtra("duration", 3600)
        }
    }
    sendBroadcast(intent)
    return isLauncherInstalled()
}

/**
 * 按 duration 暂停网站管控；duration 为 0 时恢复管控。
 */
fun Context.mdmReleaseNetControl(duration: Int): Boolean {
    val intent: Intent
    if (isLauncherVersionOk(this)) {
        intent = Intent("com.lanvifen.launcher.mdm.action.HALT_NETWORK_CONTROL").apply {
            putExtra("duration", duration)
            // close is true for any nonzero duration. For example, 3600 gives close = true and 0
            // gives close = false.
            putExtra("close", duration != 0)
        }
    } else {
        intent = Intent("com.lanvifen.launcher.mdm.action.HALT_NETWORK_CONTROL").apply {
            putExtra("duration", duration)
        }
    }
    sendBroadcast(intent)
    return isLauncherInstalled()
}

/**
 * 解除屏幕锁定 + 恢复系统导航栏。
 */
fun Context.mdmUnlockNavigations(): Boolean {
    DebugLog.log("mdm controller ===> mdm, Unlock")
    val intent: Intent
    if (isLauncherVersionOk(this)) {
        // The newer format unlocks with lock = false on the lock action. The older format sends
        // duration 0 on the navigation-bar action.
        intent = Intent("com.lanvifen.launcher.mdm.action.LOCK_SCREEN").apply { putExtra("lock", false) }
    } else {
        intent = Intent("com.lanvifen.launcher.mdm.action.NAVI_BAR_INVISIBLE").apply { putExtra("duration", 0) }
    }
    sendBroadcast(intent)
    return isLauncherInstalled()
}

/**
 * The MDM helpers above in the object form the screens call.
 */
object MdmController {
    @JvmStatic
    fun isLauncherInstalled(): Boolean = com.lanvifen.wisdomclassstu.manager.isLauncherInstalled()

    @JvmStatic
    fun addUrlWhiteList(context: Context, whitelist: List<String>): Boolean =
        context.mdmAddUrlWhiteList(java.util.ArrayList(whitelist))

    /**
     * 设备能否播放同屏直播：直播播放器（VLC / IJK）是 native 库，只为 ARM 与 x86 系列 ABI 提供。
     */
    @JvmStatic
    fun isLiveSupported(): Boolean =
        android.os.Build.SUPPORTED_ABIS.any { it.startsWith("arm") || it.startsWith("x86") }
}
