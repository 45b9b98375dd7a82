package com.lanvifen.worklib.utils

import androidx.recyclerview.widget.GridLayoutManager

/**
 * canScrollVertically() answers false for every call on this manager.
 */
class NoScrollGridLayoutManager protected constructor() : GridLayoutManager(null, 0) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
