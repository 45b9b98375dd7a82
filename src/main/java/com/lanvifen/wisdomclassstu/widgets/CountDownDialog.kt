/*
 * Non-cancelable dialog that shows a countdown digit image for recording. show() always starts at
 * 3. updateCount posts the new value to a Handler while the dialog is visible, or sets the image
 * directly while it is not. dismiss drops any queued updates.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import java.lang.ref.WeakReference

/**
 * 录制倒计时
 *
 */
class CountDownDialog(activity: Activity) : Dialog(activity, R.style.LoadingDialog) {
    private val mHandler = CountDownHandler(this)

    init {
        setContentView(R.layout.dialog_count_down)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun updateCount(count: Int) {
        // While the dialog is showing, the image change goes through the handler, so it runs on
        // the thread whose looper was current when the dialog was built, not on the caller's
        // thread.
        if (isShowing) {
            val msg = Message()
            msg.what = count
            msg.obj = 0
            mHandler.sendMessage(msg)
        } else {
            findViewById<ImageView>(WisdomClassViewIds.dialog_countdown_iv).setImageResource(
                when (count) {
                    1 -> R.mipmap.hw_count1_icon
                    2 -> R.mipmap.hw_count2_icon
                    else -> R.mipmap.hw_count3_icon
                }
            )
        }
    }

    fun showCount(count: Int) {
        findViewById<ImageView>(WisdomClassViewIds.dialog_countdown_iv).setImageResource(
            when (count) {
                1 -> R.mipmap.hw_count1_icon
                2 -> R.mipmap.hw_count2_icon
                else -> R.mipmap.hw_count3_icon
            }
        )
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun show() {
        showCount(3)
    }

    /**
     * Holds the dialog only weakly, so queued messages do not keep a dismissed dialog alive; the
     * count travels in msg.what.
     */
    class CountDownHandler(dialog: CountDownDialog) : Handler() {

        private var mDialogRef = WeakReference(dialog)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val ref = mDialogRef
            val count = msg?.what ?: 3
            ref.get()?.findViewById<ImageView>(WisdomClassViewIds.dialog_countdown_iv)!!.setImageResource(
                when (count) {
                    1 -> R.mipmap.hw_count1_icon
                    2 -> R.mipmap.hw_count2_icon
                    else -> R.mipmap.hw_count3_icon
                }
            )
        }
    }
}
