package com.lanvifen.wisdomclassstu.utils

import android.content.Context
import android.content.pm.PackageManager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.util.toast

/** A manifest meta-data value (e.g. "LAN_MODE", "UMENG_CHANNEL"), or null when it is not set. */
fun Context.getConfig(key: String): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()

/** True when the last login went through the student app's authorisation ("authorize"). */
fun isEkstuLogin(): Boolean =
    EkwWisdomStuApp.getContext().spReadString("sp_last_login_method") == "authorize"

fun getVersionCode(ctx: Context): Int = com.lanvifen.wisdomclassstu.util.getVersionCode(ctx)

fun Context?.showToast(msg: String?) {
    this?.toast(msg ?: "")
}
