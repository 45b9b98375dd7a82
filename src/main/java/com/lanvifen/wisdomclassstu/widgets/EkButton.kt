/*
 * Draws a text button whose background is rebuilt as a GradientDrawable from four stored values
 * whenever they change, and can scale itself while pressed. The fields start at 0, so no generated
 * background appears until setSolidColor, setStyle or setFillColor runs.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文字按钮：圆角纯色背景（可带描边），可选按下缩放动画。
 */
open class EkButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var solidColor = 0
    private var strokeWidth = 0
    private var strokeColor = 0
    private var radius = 0f

    // 1 = 按下时缩小，0 = 无动画
    private var clickAnim = 0

    init {
        // Clickable from the start, so touches reach the press handling in onTouchEvent even
        // without a click listener.
        isClickable = true
    }

    /** 背景：填充色、描边宽度(px)、描边颜色、圆角(px) */
    fun setSolidColor(solidColor: Int, strokeWidth: Int, strokeColor: Int, radius: Float) {
        this.solidColor = solidColor
        this.strokeWidth = strokeWidth
        this.strokeColor = strokeColor
        this.radius = radius
        applyBackground()
    }

    /** 与 setSolidColor 相同的参数顺序 */
    fun setStyle(solidColor: Int, strokeWidth: Int, strokeColor: Int, radius: Float) =
        setSolidColor(solidColor, strokeWidth, strokeColor, radius)

    /** 只改填充色 */
    fun setFillColor(color: Int) {
        // Keeps the stored stroke and radius and rebuilds the background with only the new fill.
        solidColor = color
        applyBackground()
    }

    fun setTextColors(color: Int) = setTextColor(color)

    fun setClickAnim(anim: Int) {
        clickAnim = anim
        // Turning the animation off resets the scale, so a button switched off mid-press is not
        // left at 0.95.
        if (anim == 0) {
            scaleX = 1f
            scaleY = 1f
        }
    }

    private fun applyBackground() {
        background = GradientDrawable().apply {
            setColor(solidColor)
            cornerRadius = radius
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Scales to 0.95 over 100 ms on down and back to 1 on up or cancel, then always defers to
        // super so click handling still runs.
        if (clickAnim == 1 && isEnabled) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
        }
        return super.onTouchEvent(event)
    }
}
