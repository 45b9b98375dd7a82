/*
 * Singleton function object that writes the quick-login method and a success status into the
 * tracking event's JSON object.
 */
package com.lanvifen.wisdomclassstu.act.login

import org.json.JSONObject

/**
 * 填充快速登录成功的统计信息。
 */
object LoginSuccessLogger: (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        fillSuccessInfo(jsonObject)
    }

    private fun fillSuccessInfo(jsonObject: JSONObject) {
        jsonObject.put("登录方式", "快速登录")
        jsonObject.put("登录状态", "成功")
    }
}
