/*
 * Receives the push SDK's broadcast callbacks and only logs them through DebugLog; no state is
 * kept, and no message, tag or click is acted on.
 */
package com.lanvifen.wisdomclassstu.plugins.xg

import android.content.Context
import com.lanvifen.wisdomclassstu.util.DebugLog as Logger
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

/**
 * 信鸽推送广播接收者
 */
class XgPushReceiver : XGPushBaseReceiver(){

    /**
     * errorCode and tagName are not read, so a failed tag change logs the same line as a
     * successful one.
     */
    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {
        Logger.log("xg === onSetTagResult", "Tpush")
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {
        Logger.log("xg === onDeleteTagResult", "Tpush")
    }

    override fun onRegisterResult(context: Context?, errorCode: Int, result: XGPushRegisterResult?) {
        // A null result skips logging entirely; otherwise the registration token and device id are
        // logged under the tag "TPush".
        result?.apply {
            Logger.log("xg === onRegisterResult: token=${result.token}, deviceId=${result.deviceId}", "TPush")
        }
    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
        Logger.log("xg === onUnregisterResult", "Tpush")
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        Logger.log("xg === onTextMessage", "Tpush")
        // Only the title is logged, with no tag argument; the message content and custom fields
        // are not read.
        message?.let {
            Logger.log(it.title)
        }
    }

    override fun onNotifactionShowedResult(context: Context?, result: XGPushShowedResult?) {
        Logger.log("xg === onNotifactionShowedResult", "Tpush")
    }

    override fun onNotifactionClickedResult(context: Context?, result: XGPushClickedResult?) {
        Logger.log("xg === onNotifactionClickedResult", "Tpush")
    }
}
