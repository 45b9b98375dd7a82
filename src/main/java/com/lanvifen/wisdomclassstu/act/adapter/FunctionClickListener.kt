/*
 * Adapts a (View) -> Unit function to View.OnClickListener, passing the clicked view.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.View

internal class FunctionClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        listener(view)
    }
}
