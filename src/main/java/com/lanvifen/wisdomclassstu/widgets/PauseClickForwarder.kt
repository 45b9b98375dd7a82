/*
 * Adapts a (View) -> Unit lambda to View.OnClickListener, passing the clicked view through
 * unchanged.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.view.View

internal class PauseClickForwarder(private val listener: (View) -> Unit) : View.OnClickListener{
    override fun onClick(view: View) {
        listener(view)
    }
}
