/*
 * Wraps two POST requests made through HttpRequestApi and turns their raw response strings into
 * typed results for a ResultCallback. Transport errors are forwarded with their code and message
 * unchanged, while parse failures become code 4000.
 */
package com.lanvifen.wisdomclassstu.userdata

import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.models.beans.UserInfoBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import common.utils.json.parser.JsonParser
import org.json.JSONException
import org.json.JSONObject

class UserRemoteApi(private val requestWrapper: HttpRequestApi) {
    fun fetchUserInfo(cb: ResultCallback<UserInfoBean>, refresh: Boolean) {
        // The request body always carries driverCode=android.
        val paramMap = hashMapOf("driverCode" to "android")
        requestWrapper.post(ApiUrls.userInfoUrl(), paramMap, { result ->
            val bean = JsonParser.fromJson(result, UserInfoBean::class.java)
            // A null from JsonParser is reported as the same 4000 parse error used for update
            // checks.
            if (bean == null) {
                cb.onError(4000, "数据解析失败")
            } else {
                cb.onSuccess(bean)
            }
        }, { code, errorMsg -> cb.onError(code, errorMsg) })
    }

    fun checkAppUpdate(channel: String, localVersionName: String, cb: ResultCallback<AppUpdateInfo>) {
        val paramMap = hashMapOf(
            "v" to "1.0",
            "channel" to channel,
            "app_type" to "wisestu", "product" to "comm"
        )
        requestWrapper.post(ApiUrls.checkUpdateUrl(), paramMap, { result ->
            try {
                val jsonObject = JSONObject(result)
                // Any missing required key or wrong value type throws JSONException and ends in
                // the 4000 error.
                val apkUrl = jsonObject.getString("url")
                val content = jsonObject.getString("content")
                val vName = jsonObject.getString("latestversion")
                val versionCode = jsonObject.getInt("versionCode")
                val md5 = jsonObject.getString("MD5")
                val updateParam = jsonObject.getJSONObject("update_param")
                // update_param maps version names to flags, and a missing entry defaults to "T".
                // With {"3.0.0":"F"}, local "3.0.0" gives forceUpdate false, while local "2.9.0"
                // finds no entry and gives true.
                val forceFlag = updateParam.optString(localVersionName, "T")
                val forceUpdate = "T" == forceFlag
                cb.onSuccess(AppUpdateInfo(apkUrl, content, forceUpdate, vName, versionCode, md5))
            } catch (e: JSONException) {
                cb.onError(4000, "数据解析失败")
            }
        }, { code, errorMsg -> cb.onError(code, errorMsg) })
    }
}
