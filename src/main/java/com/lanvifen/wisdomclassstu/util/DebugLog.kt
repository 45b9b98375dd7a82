package com.lanvifen.wisdomclassstu.util

import android.util.Log
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R

// 日志级别大于 5 时才输出
private val logLevel: Int = 0

/**
 * With logLevel at 0, neither toast nor log output happens; it needs a value above 5.
 */
fun showDebugToast(msg: String) {
    if (logLevel > 5) {
        EkwWisdomStuApp.getInstance().showToastWithDuration(
            msg,
            R.mipmap.ic_debug_alert
        )
    }
}

fun logError(msg: String, tag: String = "ekwwis") {
    if (logLevel > 5) {
        Log.e(tag, msg)
    }
}
