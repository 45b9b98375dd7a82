/*
 * Forwards system volume-change broadcasts to one listener, but only when the broadcast is about
 * the music stream. A single shared receiver is registered on the application context by register
 * and detached by unregister. The listener takes no arguments, so callers must read the volume
 * themselves.
 */
package com.lanvifen.wisdomclassstu.plugins

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

/**
 * Audio音量监听
 */
class AudioVolumeMonitor : BroadcastReceiver() {

    companion object {
        private val instance = AudioVolumeMonitor()

        fun register(activity: Activity): AudioVolumeMonitor {
            activity.applicationContext.registerReceiver(instance, IntentFilter().apply {
                addAction("android.media.VOLUME_CHANGED_ACTION")
            })
            return instance
        }

        /**
         * The listener is cleared before unregistering, so it stays cleared even when a repeated
         * call throws and the exception is ignored.
         */
        fun unregister(activity: Activity) {
            instance.setVolumeListener(null)
            try {
                activity.applicationContext.unregisterReceiver(instance)
            } catch (e: IllegalArgumentException) {
//            在重复调用unregister时不做任何处理
            }
        }
    }

    private var volumeListener: (() -> Unit)? = null

    fun setVolumeListener(listener: (() -> Unit)?) {
        volumeListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // A broadcast without the stream-type extra reads as -1, which never equals STREAM_MUSIC,
        // so it is ignored.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
            volumeListener?.invoke()
        }
    }
}
