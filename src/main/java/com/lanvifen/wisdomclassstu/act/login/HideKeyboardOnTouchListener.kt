/*
 * Touch listener object that calls SystemFileUtils.hideKeyboard on every touch event yet leaves
 * the event for the view to handle.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.MotionEvent
import android.view.View
import com.lanvifen.wisdomclassstu.util.SystemFileUtils

/**
 * description : 触摸时关闭键盘监听
 */
object HideKeyboardOnTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        SystemFileUtils.hideKeyboard(view)
        // Returning false leaves the event unconsumed, so the list still scrolls and its items
        // still get clicks.
        return false
    }
}
