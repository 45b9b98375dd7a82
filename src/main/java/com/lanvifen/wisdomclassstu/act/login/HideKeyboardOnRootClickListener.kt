/*
 * Click listener object that passes the clicked root view to SystemFileUtils.hideKeyboard,
 * dropping keyboard focus on background taps.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.View
import com.lanvifen.wisdomclassstu.util.SystemFileUtils

/**
 * description : 点击root节点关闭键盘监听
 */
object HideKeyboardOnRootClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        SystemFileUtils.hideKeyboard(view)
    }
}
