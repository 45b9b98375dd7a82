/*
 * Dialog-styled activity where the user types a LAN server IPv4 address and tests it. Connect
 * checks the text with a regex, shows a loading dialog and requests the index path on that host.
 * The attempt counts as connected only when the failure callback reports intend "00000". In that
 * case the IP is saved in ApiEndpoints, the result is RESULT_OK, the activity finishes and
 * LanConnectionManager connects. The cancel button and the back key both return RESULT_CANCELED,
 * and a keyboard watcher slides the dialog up while the soft keyboard is open.
 */
package com.lanvifen.wisdomclassstu.act.common

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.config.ApiEndpoints
import com.lanvifen.wisdomclassstu.R.id as ResIds
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.lan.LanConnectionManager
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.utils.KeyboardWatcher
import com.lanvifen.wisdomclassstu.utils.ToastUtils
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import java.util.regex.Pattern

/**
 * Description: 输入局域网ip的Dialog
 */

class InputLanIpDialogAct : BaseActivity() {
    companion object {
        /**
         * The request code callers open this screen with. Only this class can set it, and the
         * code here never changes it from 10000.
         */
        var requestCode = 10000
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_lan_ip_act_dialog)
        bindListeners()
    }

    private fun bindListeners() {
        findViewById<RelativeLayout>(ResIds.lan_input_layout_root).setOnClickListener(HideKeyboardClickListener)
        findViewById<EkButton>(ResIds.lan_input_btn_connect).setOnClickListener {
            val inputEt = findViewById<EditText>(ResIds.lan_input_et)
            connectToLanIp(inputEt.text.toString())
        }
        findViewById<EkButton>(ResIds.lan_input_btn_cancel).setOnClickListener {
            onBackPressed()
        }

        val watcher = KeyboardWatcher(this)
        watcher.setListener(object : KeyboardWatcher.KeyboardListener {
            override fun onSoftKeyboardChanged(state: Boolean, height: Int) {
                //当软键盘出现的时候，整体上移
                if (state) {
                    // Translating by the negative of the view's y moves it up to the parent's top
                    // edge; with no earlier translation, y=300 gives translationY=-300.
                    findViewById<LinearLayout>(ResIds.lan_input_dialog_root).animate().translationY(-findViewById<LinearLayout>(ResIds.lan_input_dialog_root).y).start()
                }
                //当软键盘收起的时候，恢复原位
                else {
                    // Setting translation back to zero returns the dialog to its laid-out
                    // position.
                    findViewById<LinearLayout>(ResIds.lan_input_dialog_root).animate().translationY(0F).start()
                }
            }
        })
    }

    private fun connectToLanIp(lanIp: String) {
        // A new LoadingDialog is built for every attempt, including ones that fail the check and
        // never show it.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.setHint("连接中")

        val ipPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}")
        val matcher = ipPattern.matcher(lanIp)
        if (matcher.find()) {
            val checkUrl = "http://$lanIp/mapi.example/index"
            loadingDialog.show()
            // The request sends an empty parameter map and handles its response in this local
            // callback, not in the activity.
            HttpClient().request(checkUrl, HashMap(), 6667, object : HttpClient.HttpCallback {
                override fun onSuccess(result: String, where: Int) {
                    // The loading dialog is closed only while the activity is not finishing.
                    // onSuccess does nothing more, so the IP is not saved on this path.
                    if (!this@InputLanIpDialogAct.isFinishing) {
                        loadingDialog.dismiss()
                    }
                }

                override fun onFailure(errorMsg: String, intend: String, where: Int) {
                    if (!this@InputLanIpDialogAct.isFinishing) {
                        loadingDialog.dismiss()
                    }
                    if (intend == "00000") {
                        ToastUtils.show(this@InputLanIpDialogAct, "连接成功")
                        // The IP is saved before the result is set, and
                        // LanConnectionManager.connect is called after finish.
                        ApiEndpoints.ApiUrls.setLanIp(lanIp)
                        setResult(Activity.RESULT_OK)
                        this@InputLanIpDialogAct.finish()
                        LanConnectionManager.Shared.connect()
                    } else {
                        ToastUtils.show(this@InputLanIpDialogAct, "连接失败，请检查地址及网络后重试")
                    }
                }
            })
        } else {
            ToastUtils.show(this, "输入地址无效，请检查后重试")
        }
    }

    override fun onBackPressed() {
        // The result is set before super runs, so both the back key and the cancel button report
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }
}
