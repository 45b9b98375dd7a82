/*
 * Hosts a ResourceFragment in its container layout, passing false as the last replaceFragment
 * argument. sendTestRequest posts a login request and calls itself again from both its success and
 * error callbacks.
 */
package com.lanvifen.wisdomclassstu.act

import android.os.Bundle
import android.util.Log
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.stringMd5
import dev.common.demo.ui.ResourceFragment

class TestActivity : BaseActivity() {

    private lateinit var requestClient: HttpRequestApi

    /**
     * The success toast shows the first 40 characters of the response and the full body goes to
     * the log; each outcome starts the next identical request, so one call starts a repeating
     * chain.
     */
    private fun sendTestRequest() {
        requestClient.post(ApiUrls.loginUrl(), hashMapOf(
                "username" to "test_user",
                "password" to stringMd5("PASSWORD_PLACEHOLDER")), {
            showToast(this, it.substring(0, 40))
            Log.e("asdfg", it)
            sendTestRequest()
        }) { errCode, errMsg ->
            showToast(this, errMsg)
            sendTestRequest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_test_container)
        replaceFragment(R.id.fl_test_container, ResourceFragment(), false)
    }
}
