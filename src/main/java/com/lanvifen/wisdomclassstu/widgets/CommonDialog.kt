/*
 * Builds a two-button confirm dialog on dialog_common_alert, configured through chained setters
 * that each return the dialog. The cancel button's default action is replaced by any negative
 * listener, while the confirm button does nothing until a positive listener is set.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds

/**
 * 确认对话框（与 CommonAlertDialog 同一布局）：提示文字 + 取消(negative) / 确定(positive) 两个按钮。
 * 取消按钮默认 cancel()，会触发 OnCancelListener；确定按钮只执行设置的监听，不自动关闭。
 * 各 setter 返回自身，可链式调用。
 */
class CommonDialog(context: Context) : Dialog(context, R.style.CommonAlertDialog) {

    init {
        setContentView(R.layout.dialog_common_alert)
        // The default cancel() fires any OnCancelListener; setNegativeListener later replaces this
        // click handler, and the dialog then stays open unless that listener dismisses it.
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).setOnClickListener { cancel() }
    }

    fun setMessage(text: String): CommonDialog {
        findViewById<TextView>(WisdomClassViewIds.alert_tv_dialog).text = text
        return this
    }

    /** 强制模式：返回键与点击外部不能关闭。 */
    fun setForce(force: Boolean): CommonDialog {
        // setCancelable(false) blocks both back-key and outside-touch dismissal.
        setCancelable(!force)
        return this
    }

    fun setNegativeText(text: String): CommonDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).text = text
        return this
    }

    fun setPositiveText(text: String): CommonDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_confirm).text = text
        return this
    }

    /**
     * setCancelText, setConfirmText and the other aliases forward unchanged, so every name keeps
     * the same chaining.
     */
    fun setCancelText(text: String) = setNegativeText(text)

    fun setConfirmText(text: String) = setPositiveText(text)

    fun setNegativeListener(listener: () -> Unit): CommonDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).setOnClickListener { listener() }
        return this
    }

    fun setPositiveListener(listener: () -> Unit): CommonDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_confirm).setOnClickListener { listener() }
        return this
    }

    fun setPositiveClick(listener: () -> Unit) = setPositiveListener(listener)

    fun setOnConfirmListener(listener: () -> Unit) = setPositiveListener(listener)
}
