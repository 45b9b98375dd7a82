/*
 * Finds a classroom server on the local network and rewrites request URLs to point at it.
 * startDetect listens for one UDP broadcast through LanSearcher, whose main-thread callbacks go to
 * OnIpFound, which stores the host and port, or to OnError. LAN mode counts only while a host is
 * stored and the course session's beacon is active. connect and stop switch the sound engine's LAN
 * mode to match that state.
 */
package com.lanvifen.wisdomclassstu.plugins.course

import android.net.Uri
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.util.logInfo
import org.json.JSONException
import org.json.JSONObject

object LanManager {

    /** LanManager.instance, the form Kotlin callers use. */
    val instance: LanManager
        get() = this

    /**
     * The callbacks are posted to the main thread by the searcher, so hostAddress and port are
     * written there.
     */
    private val searcher = LanSearcher().apply {
        ipCallback = OnIpFound::onIpFound
        errorCallback = OnError::onError
    }

    /**
     * Empty means no server has been found; stop restores it and port 80.
     */
    var hostAddress = ""
    var port = 80
    var portChangeListener: ((Int) -> Unit)? = null

    var errorListener: ((String) -> Unit)? = null

    val statusLabel: String
        /**
         * JvmName keeps this getter from clashing on the JVM with getStatusLabel() below.
         */
        @JvmName("statusLabelText") get() {
            return if (isLanMode) "离线课堂" else "在线课堂"
        }

    val isLanMode: Boolean
        /**
         * Renamed for the same reason: isLanMode() below would otherwise clash with this getter.
         */
        @JvmName("lanModeActive") get() {
            return hostAddress != "" && CourseSessionManager.beaconActive
        }

    @JvmStatic
    fun getStatusLabel(): String = statusLabel

    fun isLanMode(): Boolean = isLanMode

    /**
     * The LAN server address (host or host:port) entered and stored through ApiUrls.setLanIp; empty when none.
     */
    private fun storedLanAddress(): String = ApiUrls.getLanIp() ?: ""

    fun startDetect() {
        // Listens on UDP port 1060 for a single server broadcast. The outcome arrives later
        // through OnIpFound or OnError.
        searcher.start(1060)
        logInfo("LAN detect start")
    }

    fun stop() {
        hostAddress = ""
        port = 80
        SoundEngineManager.getInstance().disableLanMode()
    }

    /**
     * Uses the current host and port; before any detection the whitelist entry is ":80".
     */
    fun connect() {
        SoundEngineManager.getInstance().enableLanMode()
        MdmController.addUrlWhiteList(
            EkwWisdomStuApp.getContext(),
            listOf("$hostAddress:$port")
        )
    }

    @JvmStatic
    fun toLanUrl(baseUrl: String): String {
        return Uri.parse(baseUrl).buildUpon()
            .scheme("http")
            .encodedAuthority("$hostAddress:$port")
            .build().toString()
    }

    @JvmStatic
    fun rewriteIfLan(baseUrl: String): String {
        // Precedence: active LAN mode first, then a stored address, otherwise the URL is returned
        // unchanged.
        val lanAddress = storedLanAddress()
        return if (isLanMode) {
            Uri.parse(baseUrl).buildUpon()
                .scheme("http")
                .encodedAuthority("$hostAddress:$port")
                .build().toString()
        } else if (lanAddress != "") {
            // A LAN address stored through ApiUrls.setLanIp sends every URL to that server.
            Uri.parse(baseUrl).buildUpon()
                .scheme("http")
                .encodedAuthority(lanAddress)
                .build().toString()
        } else {
            baseUrl
        }
    }

    /** The kind of class now running, as the analytics events name it ("离线课堂" / "在线课堂"). */
    object TeachTypeProvider {
        @JvmStatic
        fun getTeachType(): String = statusLabel

        @JvmStatic
        fun courseType(): String = statusLabel

        @JvmStatic
        fun toLanUrl(baseUrl: String): String = LanManager.toLanUrl(baseUrl)
    }

    private object OnIpFound {
        fun onIpFound(ip: String, data: String) {
            val json = try {
                JSONObject(data)
            } catch (e: JSONException) {
                // Unparseable data is reported like a search failure and leaves host and port
                // untouched.
                OnError.onError("探测服务器失败，请重试")
                return
            }
            // If the payload has no "port" field, the previous port is kept.
            val port = json.optInt("port", LanManager.port)
            logInfo("ip=$ip, data=$port")
            hostAddress = ip
            LanManager.port = port
            // Listeners receive 0, not the new port; they read LanManager.port themselves.
            portChangeListener?.invoke(0)
        }
    }

    private object OnError {
        fun onError(err: String) {
            logInfo("LAN error: $err")
            errorListener?.invoke(err)
        }
    }
}
