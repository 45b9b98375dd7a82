/*
 * Adapts a Kotlin lambda into a View.OnClickListener, passing each clicked view through.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.View

class FunctionClickListener2(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action.invoke(v)
    }
}
