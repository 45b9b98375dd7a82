package com.lanvifen.wisdomclassstu.lan

import com.lanvifen.wisdomclassstu.plugins.course.LanManager

/**
 * Finds the LAN course server for the LAN searching screen and the manual IP dialog: the UDP
 * discovery of LanManager/LanSearcher with result callbacks.
 */
class LanConnectionManager {
    companion object Shared {
        private var onFound: ((String) -> Unit)? = null
        private var onFailed: ((String) -> Unit)? = null
        private val portListener: (Int) -> Unit = { onFound?.invoke("${LanManager.hostAddress}:${LanManager.port}") }
        private val errorListener: (String) -> Unit = { onFailed?.invoke(it) }

        /** Keeps the callbacks for the discovery rounds that probe() runs; success reports "ip:port". */
        @JvmStatic
        fun startProbe(success: (String) -> Unit, failure: (String) -> Unit) {
            onFound = success
            onFailed = failure
        }

        /** Runs one more discovery round with the callbacks kept by startProbe. */
        @JvmStatic
        fun probe() {
            LanManager.portChangeListener = portListener
            LanManager.errorListener = errorListener
            LanManager.startDetect()
        }

        /** Stops reporting the running round (its socket closes on its own timeout); other screens' listeners stay. */
        @JvmStatic
        fun stopProbe() {
            if (LanManager.portChangeListener === portListener) LanManager.portChangeListener = null
            if (LanManager.errorListener === errorListener) LanManager.errorListener = null
        }

        /** Uses the found or typed server for the class session (sound engine LAN mode, white list). */
        @JvmStatic
        fun connect() {
            LanManager.connect()
        }

        /** Drops the callbacks and stops reporting. */
        @JvmStatic
        fun release() {
            stopProbe()
            onFound = null
            onFailed = null
        }
    }
}
