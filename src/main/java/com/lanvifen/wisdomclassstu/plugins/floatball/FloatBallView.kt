/*
 * A floating ball view that turns raw touch input on its inner image into drag and release
 * callbacks and plays a short flag-and-pulse animation. The touch listener records the down
 * position, reports moves only after the pointer passes a small threshold, and on up either
 * reports a release or treats the gesture as a click. showFlag rises and fades an overlay image
 * above the ball while the ball pulses. When the pulse ends, showFlag dims the ball unless
 * floatBallStatus is 2. Positions passed to callbacks come from raw screen coordinates.
 */
package com.lanvifen.wisdomclassstu.plugins.floatball

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.homework.parse.SoundPoolUtil
import com.lanvifen.wisdomclassstu.util.DebugLog
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class FloatBallView(context: Context) : FrameLayout(context) {

    val ivBall: ImageView

    /**
     * Receives the pointer position minus half this view's width and height, which keeps the
     * pointer at the view's center: a pointer at 300,500 on a 100x100 view gives 250,450.
     */
    var moveEvent: ((x: Int, y: Int) -> Unit)? = null
    /**
     * Receives the uncentered raw pointer position when a drag ends.
     */
    var releaseEvent: ((x: Int, y: Int) -> Unit)? = null
    var clickEvent: (() -> Unit)? = null

    private val tvAnim: ImageView
    /**
     * Becomes true once a move passes the threshold; ACTION_UP reads it to choose between release
     * and click.
     */
    var isMoving = false

    /**
     * Raw down position, the origin the drag threshold is measured from.
     */
    private var downX = 0
    private var downY = 0

    /**
     * Set by the owner; the last step of showFlag leaves the ball fully opaque only when this is
     * 2.
     */
    var floatBallStatus = -1

    init {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val ballLayout = LayoutInflater.from(context).inflate(R.layout.view_float_ball, this, false)
        tvAnim = ballLayout.findViewById(R.id.float_ball_tv_anim)
        ivBall = ballLayout.findViewById(R.id.float_ball_iv_bg)
        addView(ballLayout)
        isClickable = false
        isFocusable = false
        ivBall.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    DebugLog.logError("MOVE -> ${e.rawX} / ${e.rawY}", "floatactions")
                    // Only treat it as a drag once the pointer has left the down position by more than 8px
                    return@setOnTouchListener if (abs(downX - e.rawX) + abs(downY - e.rawY) > 8) {
                        // The distance adds both axis offsets, so 5px across plus 4px down totals
                        // 9, which counts as a drag.
                        isMoving = true
                        moveEvent?.invoke(e.rawX.toInt() - width / 2, e.rawY.toInt() - height / 2)
                        true
                    } else {
                        isMoving = false
                        // Returning false leaves small moves to the image view's own touch
                        // handling.
                        false
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isMoving) {
                        isMoving = false
                        releaseEvent?.invoke(e.rawX.toInt(), e.rawY.toInt())
                    } else {
                        return@setOnTouchListener performClick()
                    }
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    downX = e.rawX.toInt()
                    downY = e.rawY.toInt()
                    // Returning false on down lets the event continue to the image view's default
                    // handling.
                    return@setOnTouchListener false
                }
                else -> {
                    return@setOnTouchListener super.onTouchEvent(e)
                }
            }
        }
        ivBall.setOnClickListener {
            clickEvent?.invoke()
        }
    }

    /**
     * showFlag uses index n - 1, so n = 1 shows the first drawable; values outside 1 to 6 have no
     * image, and showFlag returns early for them.
     */
    private val flagDrawables = arrayOf(
        R.drawable.ic_flag_plus_one,
        R.drawable.ic_flag_plus_two,
        R.drawable.ic_flag_plus_three,
        R.drawable.ic_flag_plus_four,
        R.drawable.ic_flag_plus_five,
        R.drawable.ic_flag_plus_six
    )

    fun showFlag(n: Int, status: Int = floatBallStatus) {
        if (n !in 1..6) return
        DebugLog.logDebug("add flags start")
        // A previous call may have dimmed the ball to 0.5, so it starts each flag at full opacity.
        ivBall.alpha = 1.0f
        tvAnim.setImageResource(flagDrawables[n - 1])
        // These resets make repeated calls start from the same scale, opacity and position.
        tvAnim.scaleX = 0.5f
        tvAnim.scaleY = 0.5f
        tvAnim.alpha = 0f
        tvAnim.translationY = 0f
        tvAnim.translationX = 0f
        // The flag starts at the ball's top edge, and rise then lifts it a further 24px.
        tvAnim.translationY = -ivBall.height / 2f
        val sp = SoundPoolUtil()
        sp.load(context, R.raw.du)
        val fadeIn = ObjectAnimator.ofFloat(tvAnim, "alpha", 0f, 1f).apply {
            duration = 100
        }
        // Inside the set, fadeIn ends at 100ms and fadeOut starts at 300ms, so the flag stays
        // fully visible in between.
        val fadeOut = ObjectAnimator.ofFloat(tvAnim, "alpha", 1f, 0f).apply {
            duration = 100
            startDelay = 300
        }
        val growX = ObjectAnimator.ofFloat(tvAnim, "scaleX", 0.5f, 1.1f).apply {
            duration = 400
        }
        val growY = ObjectAnimator.ofFloat(tvAnim, "scaleY", 0.5f, 1.1f).apply {
            duration = 400
        }
        val rise = ObjectAnimator.ofFloat(
            tvAnim,
            "translationY",
            tvAnim.translationY,
            tvAnim.translationY - 24f
        ).apply {
            duration = 400
        }

        // The 300ms delay matches the ball pulse's start delay, so the flag and the pulse begin
        // together; the flag motion then lasts 400ms.
        AnimatorSet().apply {
            playTogether(fadeIn, fadeOut, growX, growY, rise)
            startDelay = 300
            start()
        }
        // The ball grows to 1.1x over 100ms; its end listener then shrinks it back to 1.0 over
        // 150ms.
        ivBall.animate()
            .scaleY(1.1f)
            .scaleX(1.1f)
            .setInterpolator(LinearInterpolator())
            .setDuration(100)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    ivBall.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(150)
                        .setInterpolator(LinearInterpolator())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // floatBallStatus is read when the shrink finishes, not when
                                // showFlag was called.
                                if (floatBallStatus != 2) {
                                    ivBall.alpha = 0.5f
                                }
                            }

                        }).start()

                }

            })
            .setStartDelay(300)
            .start()

    }

    val ballWidth get() = ivBall.width
    val ballHeight get() = ivBall.height
    /**
     * Subtracts this view's x from ivBall's x and truncates the result to Int.
     */
    val padding get() = (ivBall.x - this.x).toInt()
}
