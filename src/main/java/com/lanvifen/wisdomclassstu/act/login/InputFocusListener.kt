/*
 * Focus listener that shows the clear icon only when its field gains focus while holding text, and
 * hides the icon on losing focus; gaining focus on an empty field leaves the icon as it was.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * 根据焦点和输入内容切换清除按钮的显示。
 */
class InputFocusListener(
        private val editText: EditText,
        private val clearIcon: ImageView
): View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if(hasFocus) {
            if(editText.text.toString().isNotEmpty()) {
                clearIcon.visibility = View.VISIBLE
            }
        } else {
            clearIcon.visibility = View.GONE
        }
    }

}
