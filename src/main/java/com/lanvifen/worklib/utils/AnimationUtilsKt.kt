/*
 * Moves a view by a pixel offset with a linear TranslateAnimation and runs an optional callback
 * when the move ends. translateView and moveViewTo only forward to animTransTo. The ImageView
 * helpers start or stop a frame animation when the image is an AnimationDrawable.
 */
package com.lanvifen.worklib.utils

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView

fun View.animTransTo(deltaX: Float, deltaY: Float, duration: Long, onEnd: (() -> Unit)?) {
    // The X and Y moves start at 0 relative to the view and end at the absolute pixel deltas.
    val animation =
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaY)
    animation.duration = duration
    // With fillAfter false, the view draws at its old place after the end, because its layout
    // position never changes; onEnd is where the caller can really move it.
    animation.fillAfter = false
    animation.interpolator = LinearInterpolator()
    animation.setAnimationListener(
        object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                onEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        }
    )
    startAnimation(animation)
}

/** The same move, in the forms the sentence-building screens call it. */
fun translateView(view: View, deltaX: Float, deltaY: Float, duration: Long, onEnd: (() -> Unit)?) = view.animTransTo(deltaX, deltaY, duration, onEnd)
fun View.moveViewTo(x: Float, y: Float, duration: Long, onEnd: (() -> Unit)?) = animTransTo(x, y, duration, onEnd)

fun ImageView.playFrameAnimation(resId: Int) {
    setImageResource(resId)
    val drawable = this.drawable
    // Other drawable types are only displayed, with no animation started.
    if (drawable is AnimationDrawable) {
        drawable.start()
    }
}

fun ImageView.removeFrameAnimation(resId: Int) {
    val drawable = this.drawable
    if (drawable is AnimationDrawable) {
        // Stops the running frame animation before the image is replaced by resId.
        drawable.stop()
    }
    setImageResource(resId)
}
