package com.lanvifen.wisdomclassstu.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches an activity's window for the soft keyboard: on each layout pass it measures the visible
 * frame, and a hidden part of more than a quarter of the window counts as the keyboard. The
 * listener hears each change between shown and hidden, with the keyboard height (0 when hidden).
 */
class KeyboardWatcher(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardListener {
        fun onSoftKeyboardChanged(state: Boolean, height: Int)
    }

    private val rootView: View = activity.window.decorView
    private var listener: KeyboardListener? = null
    private var keyboardShown = false

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setListener(listener: KeyboardListener?) {
        this.listener = listener
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val windowHeight = rootView.rootView.height
        val hiddenHeight = windowHeight - visible.bottom
        val shown = windowHeight > 0 && hiddenHeight > windowHeight / 4
        if (shown != keyboardShown) {
            keyboardShown = shown
            listener?.onSoftKeyboardChanged(shown, if (shown) hiddenHeight else 0)
        }
    }
}
