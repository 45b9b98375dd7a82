/*
 * Wraps a lambda as a View.OnClickListener, forwarding the non-null clicked view.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import android.view.View

internal class CourseClickListener(private val action:(View) -> Unit) : View.OnClickListener{
    override fun onClick(v: View?) {
        action.invoke(v!!)
    }
}
