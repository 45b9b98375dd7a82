package com.lanvifen.wisdomclassstu.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.lanvifen.wisdomclassstu.R.styleable as ResIds

/**
 * desc : 圆形View
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private lateinit var imagePaint: Paint // 画图片的画笔

    private lateinit var ringPaint: Paint // 画 外圆环 的画笔

    private val shaderMatrix = Matrix()

    private var ringColor: Int = Color.WHITE // 圆环颜色
    private var ringWidth: Float = 0f
    private var radius: Float = 0f

    init {
        initAttrs(context, attrs)

        imagePaint = Paint().apply {
            isAntiAlias = true

        }
        ringPaint = Paint().apply {
            color = ringColor // 默认为白色
            isAntiAlias = true
        }

        background = ColorDrawable(android.graphics.Color.TRANSPARENT)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val width =
            drawable.intrinsicWidth // getIntrinsicWidth() The returned value does not account for padding, effects, etc. It is used to provide a default size for the item if no other constraints specify the size.
        val height = drawable.intrinsicHeight

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)

        return bitmap
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        attrs?.apply {
            val ta = context.obtainStyledAttributes(attrs, ResIds.CircleImageView)
            ringColor = ta.getColor(ResIds.CircleImageView_circle_image_ring_color, Color.WHITE)
            ringWidth = ta.getDimension(ResIds.CircleImageView_circle_image_ring_width, 0f)
            ta.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawable?.let { drawable ->
            val bitmap = drawableToBitmap(drawable)
            val bitmapShader = BitmapShader(
                bitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            ) // CLAMP拉伸并填充图片的边缘色, MIRROR镜像效果平铺
            val scale =
                radius * 2 / Math.min(bitmap.width, bitmap.height) // 缩放比例是根据外圆半径/图片的最短边
            shaderMatrix.setScale(scale, scale)
            bitmapShader.setLocalMatrix(shaderMatrix)

            imagePaint.shader = bitmapShader

            canvas.drawCircle(
                radius,
                radius,
                radius,
                ringPaint
            )
            canvas.drawCircle(radius, radius, radius - ringWidth, imagePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val minDiameter = Math.min(measuredWidth, measuredHeight)
        setMeasuredDimension(minDiameter, minDiameter)

        radius = minDiameter.toFloat() / 2
    }

    fun setRingColor(intColor: Int) {
        ringColor = intColor
        ringPaint.color = intColor
        invalidate()
    }
}
