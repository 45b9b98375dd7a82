/*
 * Reports a click as the fixed position it was built with, and does nothing when the callback is
 * null.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.View

internal class CountyClickListener(private val listener: ((Int) -> Unit)?, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.invoke(position)
    }
}
