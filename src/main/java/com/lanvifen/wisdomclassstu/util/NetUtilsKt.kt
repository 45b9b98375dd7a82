/*
 * Tells whether any network is active on the device, both as a Context extension and as
 * isNetConnectedOf for Java callers.
 */
package com.lanvifen.wisdomclassstu.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * description : 是否有网络
 */
fun Context.isNetConnected(): Boolean{
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo != null
}

@JvmName("isNetConnectedOf")
fun isNetConnected(ctx: Context): Boolean = ctx.isNetConnected()
