/*
 * Transparent drawable whose 20dp intrinsic width serves as spacing between divided children.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.graphics.drawable.ColorDrawable
import com.lanvifen.wisdomclassstu.util.dpToPx

internal class SpacerDividerDrawable : ColorDrawable() {
    override fun getIntrinsicWidth(): Int {
        return dpToPx(20f)
    }
}
