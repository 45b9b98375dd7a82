/*
 * Reports connectivity changes to one listener as the Boolean from NetworkUtils.getAvailable. A
 * single receiver is shared and registered on the application context. unregister clears the
 * listener and ignores a second unregistration. getInstance simply registers again.
 */
package com.lanvifen.wisdomclassstu.plugins

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils

/**
 * 网络通知广播
 */
class NetworkMonitor : BroadcastReceiver() {

    companion object {
        private val instance = NetworkMonitor()

        fun register(activity: Activity): NetworkMonitor {
            activity.applicationContext.registerReceiver(
                instance,
                IntentFilter().apply { addAction("android.net.conn.CONNECTIVITY_CHANGE") })
            return instance
        }

        /** register under the name MainActivity uses. */
        fun getInstance(activity: Activity): NetworkMonitor = register(activity)

        fun unregister(activity: Activity) {
            instance.netStateListener = null
            try {
                activity.applicationContext.unregisterReceiver(instance)
            } catch (e: IllegalArgumentException) {
                // already unregistered by an earlier main screen
            }
        }
    }

    private var netStateListener: ((Boolean) -> Unit)? = null

    fun setOnNetStateChanged(onNetStateChanged: ((Boolean) -> Unit)) {
        netStateListener = onNetStateChanged
    }

    /**
     * The broadcast's extras are ignored and availability is read again each time, so repeated
     * broadcasts with an unchanged state call the listener again.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val state = NetworkUtils.getAvailable(context)
        netStateListener?.invoke(state)
    }
}
