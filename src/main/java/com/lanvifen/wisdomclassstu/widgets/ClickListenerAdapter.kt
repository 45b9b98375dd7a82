/*
 * Wraps a Kotlin lambda as a View.OnClickListener; a null clicked view throws through `!!` before
 * the lambda runs.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.view.View

internal class ClickListenerAdapter(
    private val callback: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback(v!!)
    }
}
