/*
 * Serves as the (Int, String) failure callback of a login request: it closes the loading dialog,
 * shows the error message as a toast and records a tracking event whose fields LoginFailureLogger
 * fills with that message.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog

/**
 * 登录失败：关闭加载框、提示错误并上报失败事件。
 */
class LoginErrorHandler(
        private val loadingDialog: LoadingDialog,
        private val context: Context
) : (Int, String) -> Unit {
    override fun invoke(errorCode: Int, errorMsg: String) {
        onError(errorCode, errorMsg)
    }

    private fun onError(status: Int, msg: String) {
        loadingDialog.dismiss()
        context.showToast(msg)
        // Uses the same event name as the success path in LoginFastFragment; only the fields added
        // by LoginFailureLogger tell the two apart.
        EventTrackerFactory.create().track(context,
                "【用户登录】-状态-登录页", LoginFailureLogger(msg))
    }
}
