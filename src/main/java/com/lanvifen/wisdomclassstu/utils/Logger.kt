package com.lanvifen.wisdomclassstu.utils

import com.lanvifen.wisdomclassstu.util.DebugLog

/** Logging under the name some callers use; the same as util/DebugLog. */
object Logger {
    @JvmStatic
    @JvmOverloads
    fun log(msg: Any?, tag: String = "ekwwis") = DebugLog.log(msg, tag)
}
