/*
 * Full-screen dialog that offers two reading modes. Tapping either option sends that option's tag
 * string to the callback and then closes the dialog. The dialog cannot be closed in any other way.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.homework.parse.TouchScaleHelper

/**
 * 朗读两种模式
 */
class ChooseModeDialog(context: Context, cb: (tag: String) -> Unit) : Dialog(context, R.style.FullScreenDia) {

    init {
        setContentView(R.layout.dialog_choose_mode)
        val mLinearFollow = findViewById<LinearLayout>(WisdomClassViewIds.choose_mode_layout_follow)
        val mLinearSpeed = findViewById<LinearLayout>(WisdomClassViewIds.choose_mode_layout_speed)
        TouchScaleHelper.applyPressAnimation(mLinearFollow)
        TouchScaleHelper.applyPressAnimation(mLinearSpeed)
        // The callback runs before dismiss, so the caller gets the tag while the dialog is still
        // showing.
        mLinearSpeed.setOnClickListener {
            cb("HW_MODE_FAST_READ")
            dismiss()
        }
        mLinearFollow.setOnClickListener {
            cb("HW_MODE_FOLLOW")
            dismiss()
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

}
