package com.lanvifen.wisdomclassstu.utils

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.util.formatKb
import com.lanvifen.wisdomclassstu.util.formatMb

/** Size formatting under the name some callers use; the same as util/CommonUtilsKt. */
object DimenUtils {
    @JvmStatic
    fun formatKb(size: Long): String = size.formatKb()

    @JvmStatic
    fun formatMb(size: Long): String = size.formatMb()

    /** Pixels to sp at the screen's font scale. */
    @JvmStatic
    fun px2sp(px: Float): Float = px / EkwWisdomStuApp.getContext().resources.displayMetrics.scaledDensity
}
