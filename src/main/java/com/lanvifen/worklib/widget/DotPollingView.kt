/*
 * Draws a row of grey dots with one highlighted in blue, and moves the highlight one dot to the
 * right every 300 ms while the view is on screen. A single Runnable advances the lit index,
 * redraws the view and posts itself again while the view is shown. The visibility and detach
 * callbacks cancel that Runnable and restart it only when the view is shown.
 */
package com.lanvifen.worklib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * "评估中" indicator: a row of dots, one of them lit, the lit dot moving on while the view is shown.
 */
class DotPollingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dotCount = 3
    /**
     * Index of the highlighted dot, kept in 0 until dotCount by the modulo in step.
     */
    private var litDot = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val step = object : Runnable {
        override fun run() {
            // With three dots the index cycles 0, 1, 2, 0, wrapping back to the first dot after
            // the last.
            litDot = (litDot + 1) % dotCount
            invalidate()
            // The chain stops when the view is no longer shown; onVisibilityChanged starts it
            // again when the view reappears.
            if (isShown) postDelayed(this, 300)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each dot gets an equal slice of the width. For example, a 300 × 60 view gives gap 100
        // and radius min(100, 60) / 4 = 15, with centres at x = 50, 150 and 250, all at y = 30.
        val gap = width.toFloat() / dotCount
        val radius = minOf(gap, height.toFloat()) / 4
        for (i in 0 until dotCount) {
            paint.color = if (i == litDot) Color.parseColor("#59CFF0") else Color.parseColor("#D8DEE2")
            canvas.drawCircle(gap * i + gap / 2, height / 2f, radius, paint)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Cancelling first means repeated visibility callbacks never leave two chains running,
        // which would move the highlight twice as fast.
        removeCallbacks(step)
        if (isShown) postDelayed(step, 300)
    }

    override fun onDetachedFromWindow() {
        // Stops the self-posting Runnable once the view leaves the window.
        removeCallbacks(step)
        super.onDetachedFromWindow()
    }
}
