package com.lanvifen.worklib.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * canScrollVertically() answers false for every call on this manager.
 */
class NoScrollGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
