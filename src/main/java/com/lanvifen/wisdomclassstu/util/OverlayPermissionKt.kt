/*
 * Checks and requests the permission to draw over other apps, with Java-callable versions that
 * take the Context first.
 */
package com.lanvifen.wisdomclassstu.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * OverlayPermission
 */
fun Context.checkOverlayPermission(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    Settings.canDrawOverlays(this)
} else {
    // Below Android M there is no runtime grant, so the check passes and the request does nothing.
    true
}

fun Context.requestOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val appContext = this.applicationContext
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${appContext.packageName}"))
        // Needed because the Context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}

/**
 * Throws NullPointerException on a null Context.
 */
fun Context?.hasOverlayPermission(): Boolean = this!!.checkOverlayPermission()

@JvmName("hasOverlayPermissionOf")
fun hasOverlayPermission(ctx: Context?): Boolean = ctx.hasOverlayPermission()

@JvmName("requestOverlayPermissionOf")
fun requestOverlayPermission(ctx: Context) = ctx.requestOverlayPermission()
