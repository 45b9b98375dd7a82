/*
 * Adapts a (View) -> Unit lambda into a View.OnClickListener that passes the clicked view.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.View

internal class OptionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
