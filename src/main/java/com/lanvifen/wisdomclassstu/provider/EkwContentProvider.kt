package com.lanvifen.wisdomclassstu.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.userdata.UserInfoCache
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.getVersionName
import com.lanvifen.wisdomclassstu.util.spEdit
import com.lanvifen.wisdomclassstu.util.spWriteBoolean
import com.lanvifen.wisdomclassstu.util.spWriteString

/**
 * 对外提供登录信息的读写
 */

class EkwContentProvider : ContentProvider() {


    companion object {
        val authority = "com.lanvifen.wisdomclassstu.EkwContentProvider"
        val path = "info"
        private val matchCode = 1
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    }

    init {
        uriMatcher.addURI(authority, path, matchCode)
    }

    // 字段是：登录状态、fast快速、真正账户密码信息
    private val loginInfoKeys = arrayOf(
        "sp_is_logined", "sp_login_fast_account", "sp_login_fast_psw",
        "sp_user_uid", "sp_user_token",
        "sp_login_real_school_name", "sp_login_real_school_id",
        "sp_login_real_account", "sp_login_real_psw",
        "sp_login_real_area_id", "sp_login_real_area"
    )

    override fun insert(uri: Uri?, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        DebugLog.log("provider break 4")
        if (uriMatcher.match(uri) == matchCode) {
            DebugLog.log("provider break 5: match")
            var ret = 0
            selectionArgs?.apply {
                forEach {
                    if (loginInfoKeys.contains(it)) {
                        it.apply {
                            context!!.spEdit("sp_path_provider_info") {
                                if (this == loginInfoKeys[0])
                                    it.putBoolean(this, false)
                                else it.putString(this, "")
                            }
                            ret++
                        }
                    }
                }
            }
            return ret
        }
        return 0
    }

    override fun getType(uri: Uri?): String {
        return if (uriMatcher.match(uri) == matchCode)
            "vnd.android.cursor.item/vnd.${authority}.${path}" else "unknown"
    }

    override fun query(
        uri: Uri?,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        if (uriMatcher.match(uri) == matchCode) {
            val cursor = MatrixCursor(
                loginInfoKeys + arrayOf("v", "sp_client", "sp_product", "driverCode")
            )
            val sp =
                context!!.getSharedPreferences("sp_path_provider_info", Context.MODE_PRIVATE)
            cursor.addRow(
                arrayOf(
                    sp.getBoolean(loginInfoKeys[0], false),
                    sp.getString(loginInfoKeys[1], ""),
                    sp.getString(loginInfoKeys[2], ""),
                    sp.getString(loginInfoKeys[3], ""),
                    sp.getString(loginInfoKeys[4], ""),
                    sp.getString(loginInfoKeys[5], ""),
                    sp.getString(loginInfoKeys[6], ""),
                    sp.getString(loginInfoKeys[7], ""),
                    sp.getString(loginInfoKeys[8], ""),
                    sp.getString(loginInfoKeys[9], ""),
                    sp.getString(loginInfoKeys[10], ""),
                    "1.6",
                    "wisestu",
                    "",
                    EkwWisdomStuApp.instance.getVersionName()
                )
            )
            return cursor
        }
        return null
    }

    override fun update(
        uri: Uri?,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        DebugLog.log("provider break 1")
        if (uriMatcher.match(uri) == matchCode) {
            DebugLog.log("provider break 2: match")
            var ret = 0
            values?.apply {
                keySet()?.forEach {
                    if (loginInfoKeys.contains(it)) {
                        it.apply {
                            if (this == loginInfoKeys[0])
                                context!!.spWriteBoolean(
                                    getAsBoolean(it),
                                    it,
                                    "sp_path_provider_info"
                                )
                            else context!!.spWriteString(getAsString(it), it, "sp_path_provider_info")
                            ret++
                        }
                    }
                }
            }
            EkwWisdomStuApp.instance.readLoginInfoFromSP()
            exitAppAfterSyncLogin()
            return ret
        }
        DebugLog.log("provider break 3")
        exitAppAfterSyncLogin()
        return 0
    }

    override fun onCreate(): Boolean {
        return true
    }

    /**
     * 清除用户信息并关闭所有页面，以便重新加载登录信息
     */
    private fun exitAppAfterSyncLogin() {
        DebugLog.log("wisdomstu app exit for sync login info")
        UserInfoCache(context!!).saveUserInfo(null)
        EkwWisdomStuApp.instance.finishAll()
    }

}
