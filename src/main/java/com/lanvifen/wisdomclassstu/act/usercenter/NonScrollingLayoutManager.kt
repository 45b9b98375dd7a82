/*
 * A LinearLayoutManager whose canScrollVertically is always false, so its RecyclerView cannot
 * scroll vertically.
 */
package com.lanvifen.wisdomclassstu.act.usercenter

import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLayoutManager protected constructor() : LinearLayoutManager(null) {
    override fun canScrollVertically(): Boolean {
        return false
    }

}
