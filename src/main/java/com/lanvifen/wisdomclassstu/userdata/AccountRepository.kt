/*
 * Serves the user profile cache-first: getUserInfo reads the on-disk copy through UserInfoCache
 * and, on a miss or when refresh is set, asks UserRemoteApi and saves the server result back. The
 * caller's callback can therefore fire twice for one request. Update checks pass straight through
 * to the remote API. Instances come from create, which builds both collaborators.
 */
package com.lanvifen.wisdomclassstu.userdata

import android.content.Context
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.models.beans.UserInfoBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi

/**
 * 获取用户信息：先从本地缓存获取，缓存读取失败或要求刷新时再从服务器获取
 */
class AccountRepository private constructor(private val userApi: UserRemoteApi, private val userCache: UserInfoCache) {

    private fun fetchUserInfoAndSave(cb: ResultCallback<UserInfoBean>) {
        userApi.fetchUserInfo(object : ResultCallback<UserInfoBean> {
            override fun onSuccess(result: UserInfoBean) {
                cb.onSuccess(result)
                // The result is handed to the caller first and is persisted only when the app-wide
                // token string is longer than 10 characters.
                if (EkwWisdomStuApp.instance.token.length > 10) {
                    userCache.saveUserInfo(result)
                }
            }

            override fun onError(code: Int, message: String) {
                cb.onError(code, message)
            }
        }, false)
    }

    /**
     * With refresh true and a cached copy, cb.onSuccess runs with the cached bean and then again
     * with the server bean, or cb.onError runs if the fetch fails. A cache miss (error -100) falls
     * through to a single server fetch.
     */
    fun getUserInfo(cb: ResultCallback<UserInfoBean>, refresh: Boolean) {
        userCache.readUserInfo(object : ResultCallback<UserInfoBean> {
            override fun onSuccess(result: UserInfoBean) {
                cb.onSuccess(result)
                if (refresh) {
                    fetchUserInfoAndSave(cb)
                }
            }

            override fun onError(code: Int, message: String) {
                fetchUserInfoAndSave(cb)
            }
        }, false)
    }

    fun checkAppUpdate(channel: String, localVersionName: String, cb: ResultCallback<AppUpdateInfo>) {
        userApi.checkAppUpdate(channel, localVersionName, cb)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): AccountRepository {
            return AccountRepository(
                UserRemoteApi(HttpRequestApi.factory.create()),
                UserInfoCache(context)
            )
        }
    }
}
