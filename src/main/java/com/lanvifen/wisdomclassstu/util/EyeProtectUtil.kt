/*
 * Turns a full-screen tinted system overlay window on and off. The object keeps the one added view
 * in filterView, which also serves as the state that isEyeProtectOn reports; EyeProtectHelper
 * forwards to the same switch.
 */
package com.lanvifen.wisdomclassstu.util

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 护眼模式：在屏幕最上层加一层不拦截触摸的暖色半透明蒙层（需要悬浮窗权限），关闭时移除。
 */
object EyeProtectUtil {

    private var filterView: View? = null

    @JvmStatic
    fun setEyeProtect(context: Context, on: Boolean) {
        val appContext = context.applicationContext
        val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (on) {
            // Returns early if an overlay already exists, so a repeat call adds no second view, or
            // if checkOverlayPermission fails, which leaves the state off.
            if (filterView != null || !appContext.checkOverlayPermission()) return
            val view = View(appContext).apply { setBackgroundColor(Color.argb(0x40, 0xB4, 0x7A, 0x1E)) }
            val params = WindowManager.LayoutParams().apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                // Not focusable and not touchable, so touches pass through to the windows below.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                format = PixelFormat.TRANSLUCENT
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            windowManager.addView(view, params)
            filterView = view
        } else {
            // When the overlay is already off this only clears the field, so turning it off can be
            // repeated.
            filterView?.let { windowManager.removeView(it) }
            filterView = null
        }
    }

    @JvmStatic
    fun isEyeProtectOn(): Boolean = filterView != null
}

/** The same switch under the name the settings screen uses. */
object EyeProtectHelper {
    @JvmStatic
    fun setEyeProtect(context: Context, on: Boolean) = EyeProtectUtil.setEyeProtect(context, on)
}
