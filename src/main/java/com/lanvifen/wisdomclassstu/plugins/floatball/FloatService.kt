/*
 * Keeps a draggable ball in a system overlay window while the service lives, and moves it by
 * changing x on one shared WindowManager.LayoutParams. onCreate builds the view, wires its drag,
 * release and click callbacks, and adds it only when overlay drawing is allowed. After each
 * release or dock, a single 5-second timer half-hides the ball at a side edge and sets
 * floatBallStatus, which clicks and later start commands read to bring it back out. The companion
 * holds a process-wide running flag that callers set themselves.
 */
package com.lanvifen.wisdomclassstu.plugins.floatball

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.WisdomOnClassFlagsAct
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.requestOverlayPermission

class FloatService : Service() {

    /**
     * Screen width, used as the right edge. The ball starts here, fully off screen.
     */
    private val initialX = ClassHelper.screenWidth
    /**
     * Screen height less the status bar, used as the top of the vertical clamp in updatePosition.
     */
    private val initialY = ClassHelper.screenHeight - ClassHelper.getStatusBarHeight(EkwWisdomStuApp.getInstance().applicationContext)
    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams
    private lateinit var floatView: FloatBallView
    private var animator: ValueAnimator? = null
    /**
     * True only after addView succeeds. It guards removal and animator updates, so a view that was
     * never added is not touched.
     */
    private var attached: Boolean = false
    private var hideTimer: CountDownTimer? = null

    companion object {
        /**
         * Reports the flag set through setRunning, not whether the system is running this service;
         * isServiceRunning asks the system.
         */
        fun isRunning() = isRunning

        /**
         * Delivers the flags only while the flag is true; otherwise the call does nothing and
         * never starts the service.
         */
        fun start2(context: Context, flags: Int) {
            if (isRunning()) {
                with(Intent(context, FloatService::class.java)) {
                    putExtra("flags", flags)
                    context.startService(this)
                }
            }
        }

        fun stop(context: Context) {
            if (isRunning()) {
                context.stopService(Intent(context, FloatService::class.java))
            }
            // The flag is cleared even when no stop was sent, so repeated calls do no harm.
            setRunning(false)
        }

        private var isRunning = false

        fun isServiceRunning(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Looks at no more than 30 entries.
            val runningList = am.getRunningServices(30)
            if (runningList.isNotEmpty()) {
                for (service in runningList) {
                    if (service.service.className == FloatService::class.java.name) {
                        return true
                    }
                }
            }
            return false
        }

        fun setRunning(run: Boolean) {
            isRunning = run
        }

        // The other names callers use for the same flag and calls: active = running while a course is on,
        // isShowing(ctx) asks the system whether the service runs, stopFloatBall = stop.
        fun setActive(active: Boolean) = setRunning(active)

        fun isActive() = isRunning

        fun isShowing() = isRunning

        fun isShowing(context: Context) = isServiceRunning(context)

        fun stopFloatBall(context: Context) = stop(context)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //添加悬浮球视图
        floatView = FloatBallView(applicationContext)
        with(floatView) {
            // Dragging cancels any slide and the pending hide and shows the ball fully. No new
            // hide is scheduled until release.
            moveEvent = { x, y ->
                animator?.cancel()
                updatePosition(x, y, floatView.ballHeight)
                hideTimer?.cancel()
                if (floatBallStatus != 2) {
                    floatView.ivBall.alpha = 1F
                    floatBallStatus = 2
                }
                Unit
            }
            releaseEvent = { x, y ->
                val targetX: Int
                if (x * 2 <= initialX) {
                    targetX = -(padding)
                    hideFloatBall(-floatView.ballWidth / 2)
                } else {
                    hideFloatBall(floatView.ballWidth / 2)
                    // On the right side, the ball's right edge lands padding inside the screen
                    // edge, and the later hide moves it half a ball right.
                    targetX = initialX - padding - floatView.ballWidth
                }
                animateToPosition(targetX, this@FloatService.layoutParams.x, floatView.ballHeight)
            }
            clickEvent = {
                //处理点击事件
                when (floatBallStatus) {
                    1 -> dockFloatBall(-floatView.ballWidth / 2)
                    0 -> dockFloatBall(floatView.ballWidth / 2)
                    else -> {
                        // With no course id, the click ends the service instead of opening the
                        // class screen.
                        if (CourseSessionManager.getCourseId().isNullOrEmpty()) {
                            stopSelf()
                        } else {
                            val intent = Intent(applicationContext, WisdomOnClassFlagsAct::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
        //初始化布局参数
        layoutParams = WindowManager.LayoutParams().apply {
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            gravity = Gravity.TOP or Gravity.LEFT
            format = PixelFormat.RGBA_8888
            x = initialX
            // Starts two thirds of the way down the usable height; for example, 1000 gives 666.
            y = initialY * 2 / 3
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        //初始化权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                DebugLog.log("appear 1")
                addFloatView()
            } else {
                DebugLog.log("appear failed 3")
                // The view was never added here, so attached stays false and onDestroy skips
                // removal.
                requestOverlayPermission(this)
                stopSelf()
            }
        } else {
            DebugLog.log("appear 2")
            addFloatView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
        hideTimer?.cancel()
        floatView.animate().cancel()
        floatView.ivBall.animate().cancel()
        if (attached) {
            windowManager.removeViewImmediate(floatView)
            attached = false
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // "pause" hides the view with GONE and "resume" shows it again; other values are
            // ignored.
            intent.getStringExtra("lifecycle")?.let {
                when (it) {
                    "pause" -> pauseFloatBall()
                    "resume" -> resumeFloatBall()
                    else -> null
                }
            }
            // A ball half-hidden at an edge is first brought fully out, as a click would do, so
            // the flag can be seen.
            if (intent.getIntExtra("flags", 0) > 0) {
                when (floatView.floatBallStatus) {
                    0 -> dockFloatBall(floatView.ballWidth / 2)
                    1 -> dockFloatBall(-floatView.ballWidth / 2)
                    else -> null
                }
                floatView.showFlag(intent.getIntExtra("flags", 0))
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun addFloatView() {
        windowManager.addView(floatView, layoutParams)
        attached = true
        // These flags reach the window through later updateViewLayout calls in updatePosition,
        // letting the ball sit partly off screen while hidden.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        // Fades in over 1000 ms, then slides from just inside the right edge to its docked place
        // and starts the hide timer.
        floatView.animate().alpha(1F).setDuration(1000).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                val x = initialX - floatView.padding - floatView.ballWidth
                animateToPosition(x, initialX - floatView.width, floatView.ballHeight)
                hideFloatBall(floatView.ballWidth / 2)
            }
        })
    }

    private fun hideFloatBall(dx: Int) {
        DebugLog.log("hideFloatBall to dx = $dx")
        hideTimer?.cancel()
        // The interval equals the total, so this acts as a single 5-second delay. Cancelling the
        // previous timer first keeps at most one hide pending.
        hideTimer = object : CountDownTimer(5000, 5000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                floatView.ivBall.animate().alpha(0.5F).start()
                // Passing 0 as ball height only loosens the lower clamp. y is passed back from
                // layoutParams.y, so only x changes.
                animateToPosition(layoutParams.x + dx, layoutParams.x, 0)
                // A positive dx means the ball slid right, giving status 1; otherwise it slid
                // left, giving status 0.
                floatView.floatBallStatus = if (dx >= 0) 1 else 0
            }
        }.start()
    }

    private fun pauseFloatBall() {
        DebugLog.log("Float Service onPaused")
        floatView.visibility = View.GONE
    }

    private fun resumeFloatBall() {
        DebugLog.log("Float Service onResumed")
        floatView.visibility = View.VISIBLE
    }

    private fun dockFloatBall(dx: Int) {
        // Brings the ball fully out by dx and schedules the opposite move, so it re-hides on the
        // same side after 5 s. For example, from status 1 with dx = -w/2, it moves half a ball
        // left, then hideFloatBall(w/2) sets status 1 again.
        hideTimer?.cancel()
        floatView.ivBall.alpha = 1F
        val x: Int = layoutParams.x
        animateToPosition(x + dx, x, 0)
        floatView.floatBallStatus = 2
        hideFloatBall(-dx)
    }

    private fun updatePosition(x: Int, y: Int, ballHeight: Int) {
        layoutParams.x = x
        //修正竖直方向位置
        layoutParams.y = when {
            y < -floatView.padding -> -floatView.padding
            y > initialY - ballHeight - floatView.padding -> initialY - ballHeight - floatView.padding
            else -> y
        }
        windowManager.updateViewLayout(floatView, layoutParams)
    }

    private fun animateToPosition(targetX: Int, startX: Int, ballHeight: Int) {
        DebugLog.log("start -> op=$startX, p=$targetX")
        // Only one slide runs at a time; a new one cancels the last one mid-way.
        animator?.cancel()
        animator = ValueAnimator.ofInt(startX, targetX)
            .setDuration(300).apply {
                interpolator = OvershootInterpolator()
                addUpdateListener {
                    // Skips layout updates while the view is not attached to the window manager.
                    if (attached)
                        updatePosition(it.animatedValue as Int, layoutParams.y, ballHeight)
                }
            }
        animator?.start()
    }
}
