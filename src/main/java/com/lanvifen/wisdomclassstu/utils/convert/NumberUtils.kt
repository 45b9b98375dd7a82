package com.lanvifen.wisdomclassstu.utils.convert

import com.lanvifen.wisdomclassstu.util.parseIntOrDefault

/** Number parsing under the name some callers use; the same as util/CommonUtilsKt. */
object NumberUtils {
    @JvmStatic
    fun parseIntOrDefault(value: String?, default: Int): Int = value.parseIntOrDefault(default)
}
