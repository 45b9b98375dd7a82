/*
 * Click listener that hides the soft keyboard for the clicked view through FileUtil; here it is
 * attached to layout roots.
 */
package com.lanvifen.wisdomclassstu.act.common

import android.view.View
import com.lanvifen.wisdomclassstu.utils.FileUtil

/**
 * Description: 根布局的点击监听
 */

internal object HideKeyboardClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FileUtil.hideSoftInput(v)
    }
}
