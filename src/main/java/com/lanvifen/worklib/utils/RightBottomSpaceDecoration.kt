/*
 * Gives every RecyclerView item the same right and bottom gap in pixels; this decoration does not
 * set the left and top offsets.
 */
package com.lanvifen.worklib.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RightBottomSpaceDecoration(private val rightSpace: Int, private val bottomSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = rightSpace
        outRect.bottom = bottomSpace
    }

}
