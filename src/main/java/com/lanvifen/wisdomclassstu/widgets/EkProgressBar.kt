/*
 * Horizontal ProgressBar fixed to max 100; the Float setProgress truncates, so 42.9 shows as 42.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * 横向下载进度条，进度为百分比（0..100）。
 */
class EkProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        // max is set once here, so percent values map straight to progress.
        max = 100
    }

    fun setProgress(percent: Float) {
        progress = percent.toInt()
    }
}
