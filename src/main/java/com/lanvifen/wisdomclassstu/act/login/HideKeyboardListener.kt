/*
 * Click listener singleton that hides the soft keyboard for whichever view was clicked, using
 * SystemFileUtils.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.View
import com.lanvifen.wisdomclassstu.util.SystemFileUtils

/**
 * 点击时收起软键盘。
 */
object HideKeyboardListener: View.OnClickListener {

    override fun onClick(v: View) {
        SystemFileUtils.hideKeyboard(v)
    }
}
