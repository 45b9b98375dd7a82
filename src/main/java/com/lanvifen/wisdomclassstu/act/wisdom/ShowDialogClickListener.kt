/*
 * Click listener that shows the confirmation dialog it was built with whenever its view is tapped.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

import android.view.View
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog

internal class ShowDialogClickListener(private val dialog: CommonAlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.show()
    }
}
