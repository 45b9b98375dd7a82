/*
 * Toast with a custom layout that holds a text view and an icon. The views are captured once in
 * init, so the setters only update them. showCenter centres the toast before showing it.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lanvifen.wisdomclassstu.R

/**
 * Function：吐司封装
 */
class CustomToast(context: Context) : Toast(context) {

    private val mContext: Context
    private var mTvContent: TextView
    private var mIvIcon: ImageView

    init {
        mContext = context
        val layout = View.inflate(context, R.layout.view_common_toast, null)
        mTvContent = layout.findViewById(R.id.toast_tv_content)
        mIvIcon = layout.findViewById(R.id.toast_iv_icon)
        view = layout
    }

    fun setIcon(resId: Int) {
        // Makes the icon visible on every call; nothing in this class hides it again.
        mIvIcon.visibility = View.VISIBLE
        mIvIcon.setImageResource(resId)
    }

    fun setText(text: String) {
        mTvContent.text = text
    }

    fun setTextRes(resId: Int) {
        setText(mContext.resources.getString(resId))
    }

    fun showCenter() {
        setGravity(Gravity.CENTER, 0, 0)
        super.show()
    }
}
