/*
 * Persists profile fields in the private "userinfo" SharedPreferences file and rebuilds a
 * UserInfoBean from them. The "account" key alone decides whether a cached copy exists, and
 * readUserInfo reports -100 when it is absent. Writes use commit, so they are finished on disk
 * before saveUserInfo returns.
 */
package com.lanvifen.wisdomclassstu.userdata

import android.annotation.SuppressLint
import android.content.Context
import com.lanvifen.wisdomclassstu.models.beans.UserInfoBean

class UserInfoCache(private val appContext: Context) {
    @SuppressLint("ApplySharedPref")
    fun saveUserInfo(bean: UserInfoBean?) {
        val pref = appContext.applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
        // Null wipes every key, so the next read reports a cache miss.
        if (bean == null) {
            pref.edit().clear().commit()
        } else {
            pref.edit()
                .putString("account", bean.username)
                .putString("name", bean.nicename)
                .putString("sex", bean.sex)
                .putString("avatar", bean.avatar)
                .putString("birthday", bean.birthday)
                .putString("school", bean.school)
                .putString("class", bean.classes)
                .putString("phone", bean.userPhone)
                .commit()
        }
    }

    fun readUserInfo(cb: ResultCallback<UserInfoBean>, refresh: Boolean) {
        val sp = appContext.applicationContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
        // SharedPreferences treats putString with null as a removal, so a bean saved with a null
        // username also reads back as a miss.
        if (sp.getString("account", null) == null) {
            cb.onError(-100, "读取磁盘缓存失败")
        } else {
            // Other keys that are missing come back as empty strings.
            val bean = UserInfoBean(
                sp.getString("account", ""),
                sp.getString("name", ""),
                sp.getString("sex", ""),
                sp.getString("avatar", ""),
                sp.getString("birthday", ""),
                sp.getString("school", ""),
                sp.getString("class", ""),
                sp.getString("phone", "")
            )
            cb.onSuccess(bean)
        }
    }
}
