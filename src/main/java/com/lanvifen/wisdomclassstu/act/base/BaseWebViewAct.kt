/*
 * Hosts a BaseWebViewFragment in act_webview_base and passes the starting intent's extras to it as
 * arguments. It shows its own title bar only when the intent's newJsType extra is true.
 */
package com.lanvifen.wisdomclassstu.act.base

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.interfaces.CustomEventListener

open class BaseWebViewAct : BaseActivity(), CustomEventListener {
    /**
     * Returns false for every event type. Subclasses may override it.
     */
    override fun customizedLocalEvent(type: String, json: String): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_webview_base)
        BaseWebViewFragment.newInstance("base").run {
            var args: Bundle? = arguments
            if (args == null) args = Bundle()
            // The intent must carry extras, because with none the !! throws. The extras are merged
            // over any arguments newInstance already set, and equal keys take the intent's value.
            args.putAll(intent.extras!!)
            arguments = args
            if (intent.getBooleanExtra("newJsType", false)) {
                findViewById<View>(WisdomClassViewIds.webview_base_title).visibility = View.VISIBLE
                setLeftIcon(R.drawable.ic_arrow_back_selector)
                // The title falls back to an empty string. The titleBg extra is passed as the
                // title's text colour and defaults to #333333.
                setTitleText(
                    intent.getStringExtra("title") ?: "",
                    intent.getIntExtra("titleBg", Color.parseColor("#333333"))
                )
            }

            // Inside run, this is the fragment, so the label selects the activity's
            // replaceFragment. The fragment is not added to the back stack.
            this@BaseWebViewAct.replaceFragment(R.id.webview_base_container, this, false)
        }
    }
}
