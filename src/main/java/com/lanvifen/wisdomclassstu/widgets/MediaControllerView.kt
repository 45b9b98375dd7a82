/*
 * Draws a round play control: a grey ring track, a blue arc showing either percent progress or a
 * spinning loading segment, and an optional centred icon. Each setter stores its value and
 * invalidates; while loading, onDraw keeps scheduling the next frame to spin.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * 播放控制按钮：中间一个图标，外圈显示播放进度（百分比 0..100），载入中时外圈转动。
 */
class MediaControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var centerIcon: Drawable? = null
    private var percent = 0f
    private var loading = false
    private var loadingAngle = 0f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#E0E0E0")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#05C3F9")
    }
    private val ringRect = RectF()

    fun setCenterIcon(resId: Int) {
        centerIcon = ContextCompat.getDrawable(context, resId)
        invalidate()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        invalidate()
    }

    fun setPercent(percent: Float) {
        // Clamped to 0..100, so 150 draws a full circle and a negative value draws no arc.
        this.percent = percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = Math.min(width, height).toFloat()
        if (size <= 0f) return
        // The stroke is a twelfth of the smaller side, and the ring is inset by half a stroke so
        // it is not clipped: a 120 px square gives a 10 px stroke and a ring box from 5 to 115.
        val stroke = size / 12f
        trackPaint.strokeWidth = stroke
        progressPaint.strokeWidth = stroke
        val left = (width - size) / 2f + stroke / 2f
        val top = (height - size) / 2f + stroke / 2f
        ringRect.set(left, top, left + size - stroke, top + size - stroke)
        canvas.drawOval(ringRect, trackPaint)
        if (loading) {
            // Draws a 90° arc and advances 8° per frame, posting another frame while loading stays
            // true.
            canvas.drawArc(ringRect, loadingAngle, 90f, false, progressPaint)
            loadingAngle = (loadingAngle + 8f) % 360f
            postInvalidateOnAnimation()
        } else if (percent > 0f) {
            // Starts at -90°, the top, and sweeps clockwise; 25 percent gives 90°.
            canvas.drawArc(ringRect, -90f, percent / 100f * 360f, false, progressPaint)
        }
        centerIcon?.let {
            val iconSize = (size / 2f).toInt()
            val l = (width - iconSize) / 2
            val t = (height - iconSize) / 2
            it.setBounds(l, t, l + iconSize, t + iconSize)
            it.draw(canvas)
        }
    }
}
