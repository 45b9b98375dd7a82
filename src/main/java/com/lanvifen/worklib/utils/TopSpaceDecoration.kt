package com.lanvifen.worklib.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TopSpaceDecoration(private val topSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only views for which parent.getChildAdapterPosition returns more than 3 get the top gap. Others get none from
        // this decoration.
        if (parent.getChildAdapterPosition(view) > 3) {
            outRect.top = topSpace
        }
    }

}
