/*
 * Function object that writes the quick-login method, a failure status and the error message given
 * at construction into the tracking event's JSON object.
 */
package com.lanvifen.wisdomclassstu.act.login

import org.json.JSONObject

/**
 * 填充快速登录失败的统计信息。
 */
class LoginFailureLogger(
        private val errorMsg: String
): (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        fillFailureInfo(jsonObject)
    }

    private fun fillFailureInfo(jsonObject: JSONObject) {
        jsonObject.put("登录方式", "快速登录")
        jsonObject.put("登录状态", "失败")
        jsonObject.put("失败原因", errorMsg)
    }
}
