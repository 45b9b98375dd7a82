/*
 * Loading dialog with a spinning image and an optional hint. The spin starts in init and stops on
 * dismiss, and mSpinStopped tells show() to restart it. Hints can be set directly, or sent through
 * a Handler so that other threads can change the text. Back presses can be blocked.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import java.lang.ref.WeakReference

/**
 * 等待框
 *
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialog) {

    /**
     * When true, onBackPressed ignores the back key; touching outside never closes the dialog.
     */
    private var mBackBlocked = false
    private var mSpinStopped = false
    private val mHandler = LoadingHandler(this)

    init {
        setContentView(R.layout.dialog_loading_hint)
        setCanceledOnTouchOutside(false)
        startSpin()
    }

    fun setBackBlocked(isBlocked: Boolean) {
        mBackBlocked = isBlocked
    }

    fun setHint(hint: String): LoadingDialog {
        findViewById<TextView>(WisdomClassViewIds.dialog_loading_tv).text = hint
        // A blank hint hides the text view; a later non-blank hint sets the text but does not make
        // the view visible again.
        if (hint.isBlank()) {
            findViewById<TextView>(WisdomClassViewIds.dialog_loading_tv).visibility = View.GONE
        }
        return this
    }

    /**
     * 跨线程传递消息
     */
    fun sendHint(hint: String) {
        val msg = Message()
        // 101 is the only what value LoadingHandler acts on; it ignores every other message.
        msg.what = 101
        msg.obj = hint
        mHandler.sendMessage(msg)
    }

    private fun startSpin() {
        // Each turn is 360 degrees in 450 ms. The view's animator keeps this listener, so every
        // end starts another turn, and the spin loops until dismiss clears the listener.
        findViewById<ImageView>(WisdomClassViewIds.dialog_loading_iv).animate().rotationBy(360f)
            .setInterpolator(LinearInterpolator()).setDuration(450).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<ImageView>(WisdomClassViewIds.dialog_loading_iv).animate().rotationBy(360f)
                        .setInterpolator(LinearInterpolator()).setDuration(450).start()
                }
            }).start()
    }

    override fun show() {
        super.show()
        if (mSpinStopped) {
            mSpinStopped = false
            startSpin()
        }
    }

    /**
     * 需要结束动画
     */
    override fun dismiss() {
        // The listener is cleared before cancel so that the end callback cannot start a new turn.
        findViewById<ImageView>(WisdomClassViewIds.dialog_loading_iv).animate().setListener(null).cancel()
        mSpinStopped = true
        super.dismiss()
        // Drops hints that are still queued, so none arrives after the dialog is gone.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 是否可被对话框的返回事件销毁
     */
    override fun onBackPressed() {
        if (!mBackBlocked) {
            super.onBackPressed()
        }
    }

    class LoadingHandler(dialog: LoadingDialog) : Handler() {
        private val mDialogRef = WeakReference(dialog)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg == null || msg.what != 101) return
            mDialogRef.get()?.findViewById<TextView>(WisdomClassViewIds.dialog_loading_tv)?.text = msg.obj.toString()
        }
    }

}
