/*
 * Click listener object that passes the clicked view to SystemFileUtils.hideKeyboard, for the
 * default page.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.View
import com.lanvifen.wisdomclassstu.util.SystemFileUtils

/**
 * description : 缺省页点击关闭键盘
 */
object HideKeyboardOnDefaultClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        SystemFileUtils.hideKeyboard(view)
    }
}
