/*
 * Reusable alert dialog with a message, a cancel button and a confirm button. Each setter looks up
 * its view again and returns the dialog, so calls can be chained before show(). The cancel button
 * closes the dialog until a custom cancel listener replaces that behaviour.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds

/**
 * 通用提示框
 *
 */
class CommonAlertDialog(context: Context?) : Dialog(context, R.style.CommonAlertDialog) {
    init {
        setContentView(R.layout.dialog_common_alert)
        // Default cancel behaviour. setCancelListener overwrites this click listener, so a custom
        // listener must call dismiss itself if the dialog should close.
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setCancelHidden(isHidden: Boolean): CommonAlertDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).visibility = if (isHidden) View.GONE else View.VISIBLE
        return this
    }

    fun setCancelText(text: String): CommonAlertDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).text = text
        return this
    }

    fun setConfirmText(text: String): CommonAlertDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_confirm).text = text
        return this
    }

    fun setMessage(text: String): CommonAlertDialog {
        findViewById<TextView>(WisdomClassViewIds.alert_tv_dialog).text = text
        return this
    }

    fun setCancelListener(listener: (dialog: CommonAlertDialog, view: View) -> Unit): CommonAlertDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_cancel).setOnClickListener {
            listener(this, it)
        }
        return this
    }

    /**
     * init sets no confirm handler, so the confirm button does nothing until this is called.
     */
    fun setConfirmListener(listener: (dialog: CommonAlertDialog, view: View) -> Unit): CommonAlertDialog {
        findViewById<EkButton>(WisdomClassViewIds.alert_btn_confirm).setOnClickListener {
            listener(this, it)
        }
        return this
    }
}
