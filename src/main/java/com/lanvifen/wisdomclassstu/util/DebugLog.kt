/*
 * Logging and debug-toast helpers, all gated on the private logLevel. While it stays 0, the check
 * logLevel > 5 fails and nothing is logged or shown. The top-level logInfo and debugLog forward
 * into DebugLog, while DebugLog.logError forwards to the top-level logError. Messages typed Any?
 * go through toString, so null prints as "null".
 */
package com.lanvifen.wisdomclassstu.util

import android.util.Log
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R

// 日志级别大于 5 时才输出
private val logLevel: Int = 0

fun showDebugToast(msg: String) {
    if (logLevel > 5) {
        // Shows the message through the application instance using the ic_debug_alert icon.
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

fun logInfo(msg: Any?, tag: String = "ekwwis") = DebugLog.logInfo(msg, tag)

fun debugLog(msg: Any?, tag: String = "ekwwis") = DebugLog.logDebug(msg, tag)

/**
 * Object form of the log helpers above, as the callers (Kotlin and Java) use it; same level gate.
 */
object DebugLog {
    @JvmStatic
    @JvmOverloads
    fun log(msg: Any?, tag: String = "ekwwis") {
        if (logLevel > 5) {
            Log.v(tag, msg.toString())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logDebug(msg: Any?, tag: String = "ekwwis") {
        if (logLevel > 5) {
            Log.d(tag, msg.toString())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logInfo(msg: Any?, tag: String = "ekwwis") {
        if (logLevel > 5) {
            Log.i(tag, msg.toString())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logError(msg: Any?, tag: String = "ekwwis") = com.lanvifen.wisdomclassstu.util.logError(msg.toString(), tag)
}
