/*
 * Shows a full-width popup at the top of the activity's window with a message whose colors and
 * close icon come from the style index. The close icon dismisses it at once. showWithTimeout shows
 * the popup unless it is already showing or the activity is finishing, then starts a timer that
 * dismisses it after three seconds.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Activity
import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import java.util.ArrayList

/**
 * 警告弹窗 . 显示红色错误信息
 * 成功弹窗 . 显示蓝色成功信息
 * @File  com.lanvifen.wisdomclassstu.widgets.PopupSnackBar.kt
 */

class PopupSnackBar(private val activity: Activity, text: String, style: Int) : PopupWindow(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT){

    /**
     * These three lists are parallel and style indexes all of them, so it must be 0 or 1, or
     * construction throws IndexOutOfBoundsException.
     */
    private val bgColors = arrayListOf(Color.parseColor("#f89277"), Color.parseColor("#05c3f9"))
    private val textColors = arrayListOf(Color.parseColor("#feddd6"), Color.parseColor("#bdf0ff"))
    private val closeIcons = arrayListOf(R.drawable.ic_close_warning_style, R.drawable.ic_close_primary)

    init {
        View.inflate(activity, R.layout.popup_snackbar_top, null).run {

            findViewById<TextView>(R.id.popup_snackbar_tv_content).run {
                this.text = text
                setTextColor(this@PopupSnackBar.textColors[style])
            }
            findViewById<View>(R.id.popup_snackbar_layout_root).run {
                setBackgroundColor(bgColors[style])
            }
            findViewById<ImageView>(R.id.popup_snackbar_iv_close).run {
                setImageResource(closeIcons[style])
                setOnClickListener {
                    dismiss()
                }
            }

            contentView = this
        }
    }

    /**
     * 显示弹窗并设置 3s 自动消失
     */
    fun showWithTimeout() {
        // Skipping when already showing avoids starting a second timer; skipping when finishing
        // keeps the popup off a window that is going away.
        if (isShowing || activity.isFinishing) {
            return
        }

        // 弹窗显示
        showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)

        // The interval equals the total, so only onFinish does any work: it dismisses the popup
        // 3000 ms after showing, unless the activity is finishing by then.
        object : CountDownTimer(3000, 3000) {
            override fun onFinish() {
                if (!activity.isFinishing) {
                    dismiss()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }
}
