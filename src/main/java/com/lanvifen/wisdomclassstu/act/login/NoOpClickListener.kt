/*
 * Click listener with an empty body; attaching it only makes a view clickable.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
