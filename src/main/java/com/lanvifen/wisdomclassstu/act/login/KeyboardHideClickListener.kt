/*
 * Click listener that hides the soft keyboard for whichever view was tapped.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.View
import com.lanvifen.wisdomclassstu.util.SystemFileUtils

internal object KeyboardHideClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        SystemFileUtils.hideKeyboard(view)
    }
}
