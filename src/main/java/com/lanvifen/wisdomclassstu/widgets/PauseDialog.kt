/*
 * Shows a pause dialog whose resume button forwards clicks to the given listener; back presses and
 * outside touches cannot close it, so it stays up until code calls dismiss.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.lanvifen.wisdomclassstu.R

class PauseDialog(activity: Activity, listener: (View) -> Unit) : Dialog(activity, R.style.LoadingDialog) {
    init {
        setContentView(R.layout.dialog_pause)
        findViewById<EkButton>(R.id.dialog_pause_btn_resume).setOnClickListener(PauseClickForwarder(listener))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
