package com.lanvifen.wisdomclassstu.utils

import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import java.util.Locale

/**
 * Request helper with a `where` tag handed back in the callback, as NetworkAct and the models use it.
 * Requests go through the app's HttpRequestApi (form POST, common params, {status, data} envelope):
 * onSuccess gets the envelope's data, onFailure the error text and the server's intend code as its five-digit text
 * (0 is "00000").
 * The server takes every endpoint as a form POST, so the Get forms send the same request.
 */
class HttpClient {

    interface HttpCallback {
        fun onSuccess(result: String, where: Int)

        fun onFailure(errorMsg: String, intend: String, where: Int)
    }

    fun post(url: String, params: Map<String, String?>, where: Int, callback: HttpCallback) {
        val textParams = HashMap<String, String>()
        for ((k, v) in params) {
            if (v != null) textParams[k] = v
        }
        HttpRequestApi.getInstance().post(url, textParams, { result ->
            callback.onSuccess(result, where)
        }, { intend, msg ->
            callback.onFailure(msg, String.format(Locale.ROOT, "%05d", intend), where)
        })
    }

    fun request(url: String, params: Map<String, String?>, where: Int, callback: HttpCallback) =
        post(url, params, where, callback)

    fun reqPostParams(url: String, params: HashMap<String, String>, where: Int, callback: HttpCallback) =
        post(url, params, where, callback)

    fun reqPost(url: String, params: HashMap<String, String>, where: Int, callback: HttpCallback) =
        post(url, params, where, callback)

    fun reqGetParams(url: String, params: HashMap<String, String>, where: Int, callback: HttpCallback) =
        post(url, params, where, callback)

    fun reqGet(url: String, params: HashMap<String, String>, where: Int, callback: HttpCallback) =
        post(url, params, where, callback)
}
