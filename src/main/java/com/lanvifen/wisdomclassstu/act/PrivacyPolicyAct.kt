/*
 * Gates first use on consent: the start button proceeds only when the policy checkbox is ticked,
 * then clears the stored show-privacy flag, opens WelcomeAct and finishes so back does not return
 * here.
 */
package com.lanvifen.wisdomclassstu.act

import android.content.Intent
import android.os.Bundle
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewAct
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spWriteBoolean
import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        // Taps on the mask view toggle the checkbox just as tapping the box itself would.
        privacy_view_cb_mask.setOnClickListener {
            privacy_cb_read_policy.toggle()
        }
        privacy_tv_detail.setOnClickListener {
            val intent = Intent(this, BaseWebViewAct::class.java)
            // The full policy opens in the shared web view screen; the checkbox state is kept when
            // the user returns.
            intent.putExtra("url", "https://mapi.learnapp.example/url/getpage?renderpage=personal-privacy")
            startActivity(intent)
        }
        privacy_tv_start.setOnClickListener {
            if (privacy_cb_read_policy.isChecked) {
                spWriteBoolean(this, false, "sp_should_show_privacy")
                startActivity(Intent(this, WelcomeAct::class.java))
                finish()
            } else {
                showToast(this, "请在阅读并同意隐私政策后使用")
            }
        }
    }
}
