/*
 * The pause dialog's continue button closes the dialog, then runs continueListener if one is set.
 */
package com.lanvifen.worklib.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import app.resource.LayoutRes
import app.resource.StyleRes
import app.resource.ViewIds

/**
 * 作业暂停时的提示框
 */
class PauseDialog(context: Context) : Dialog(context, StyleRes.Dialog_Theme) {

    var continueListener: (() -> Unit)? = null

    init {
        setContentView(LayoutRes.widget_dialog_pause)
        findViewById<TextView>(ViewIds.dialog_pause_btn_continue).setOnClickListener {
            // With no listener set, the click just closes the dialog.
            this.dismiss()
            continueListener?.invoke()
        }
    }
}
