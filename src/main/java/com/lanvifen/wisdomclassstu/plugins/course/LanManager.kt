package com.lanvifen.wisdomclassstu.plugins.course

import android.net.Uri
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.util.logInfo
import org.json.JSONObject

object LanManager {

    private val searcher = LanSearcher().apply {
        ipCallback = OnIpFound::onIpFound
        errorCallback = OnError::onError
    }

    var hostAddress = ""
    var port = 80
    var portChangeListener: ((Int) -> Unit)? = null

    var errorListener: ((String) -> Unit)? = null

    val statusLabel: String
        get() {
            return if (isLanMode) "离线课堂" else "在线课堂"
        }

    val isLanMode: Boolean
        get() {
            return hostAddress != "" && CourseSessionManager.beaconActive
        }

    fun startDetect() {
        searcher.start(1060)
        logInfo("LAN detect start")
    }

    fun stop() {
        hostAddress = ""
        port = 80
        SoundEngineManager.instance.disableLanMode()
    }

    fun connect() {
        SoundEngineManager.instance.enableLanMode()
        MdmController.addUrlWhiteList(
            EkwWisdomStuApp.onAppBackground(),
            listOf("$hostAddress:$port")
        )
    }

    fun toLanUrl(baseUrl: String): String {
        return Uri.parse(baseUrl).buildUpon()
            .scheme("http")
            .encodedAuthority("$hostAddress:$port")
            .build().toString()
    }

    fun rewriteIfLan(baseUrl: String): String {
        return if (isLanMode) {
            Uri.parse(baseUrl).buildUpon()
                .scheme("http")
                .encodedAuthority("$hostAddress:$port")
                .build().toString()
        } else {
            baseUrl
        }
    }

    private object OnIpFound {
        fun onIpFound(ip: String, data: String) {
            val json = JSONObject(data)
            val port = json.optInt("port", LanManager.port)
            logInfo("ip=$ip, data=$port")
            hostAddress = ip
            LanManager.port = port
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
