/*
 * Wraps a lambda as a View.OnClickListener that forwards the clicked view.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.View

internal class AccountClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action.invoke(v)
    }
}
