package com.lanvifen.wisdomclassstu.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.blurBitmap

class BlurAnimImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var cachedBitmap: Bitmap? = null
    private var blurAnimator: ValueAnimator? = null
    // 单次动画的时长
    private val animDuration = 400L
    // 反向动画的启动延迟
    private val startDelay = 600L

    private fun Bitmap.playBlurAnimation(nextDelay: Long) {

        // 反向模糊动画
        val backAnimator = ValueAnimator.ofFloat(1f, 24f).apply {
            duration = animDuration
            startDelay = this@BlurAnimImageView.startDelay
            addUpdateListener {
                setImageBitmap(this@playBlurAnimation.blurBitmap(context, it.animatedValue as Float))
            }
        }

        // 模糊动画
        blurAnimator = ValueAnimator.ofFloat(24f, 1f).apply {
            duration = animDuration
            startDelay = nextDelay
            addUpdateListener { animation ->
                setImageBitmap(this@playBlurAnimation.blurBitmap(context, animation.animatedValue as Float))
            }
            addListener(object : AnimatorListenerAdapter() {
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (canceled) return
                    blurAnimator = backAnimator
                    backAnimator.start()
                }
            })
            start()
        }
    }

    fun startBlurAnimation(delay: Long) {
        cachedBitmap?.playBlurAnimation(delay) ?: DebugLog.log("startBlurAnim   ===> !!!!!!!!! set Image FIRST !!!!!!!!!!!")
    }

    fun cancelBlurAnimation() {
        blurAnimator?.cancel()
    }

    override fun setImageResource(resId: Int) {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        cachedBitmap = bitmap
        setImageBitmap(bitmap.blurBitmap(context, 24f))
    }
}
