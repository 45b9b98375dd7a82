/*
 * Offers login through another installed app. The skip link goes to LoginMainAct, while the login
 * button opens an auth URI and waits for a result under request code 10086. A returned "code" of
 * "10001" records the "authorize" login method, stores the returned uid and auth code as the
 * session, opens MainActivity and finishes. Two other codes only show a toast, and any other value
 * is ignored.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.homework.parse.TouchScaleHelper
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spWriteString

class EkstuLoginAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ekstu_login)
        val tvSkip: TextView = findViewById(R.id.login_tv_ekstu_skip)
        tvSkip.setOnClickListener {
            startActivity(Intent(this, LoginMainAct::class.java))
            finish()
        }
        val btnLogin: TextView = findViewById(R.id.login_btn_ekstu_login)
        TouchScaleHelper.applyPressAnimation(btnLogin)
        btnLogin.setOnClickListener { launchEkstuAuth() }
    }

    // Opens the student app's auth page through its URL scheme
    private fun launchEkstuAuth() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("ekwingstudent://auth?startType=forResult&scheme=ekwwise_stu&event=auth")
        )
        // Launching only when some activity resolves the URI avoids an ActivityNotFoundException;
        // otherwise a toast asks the user to install the app. The zero transitions suppress the
        // switch animation.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 10086)
            overridePendingTransition(0, 0)
        } else {
            showToast(this, "未安装翼课学生，请安装后重试~")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && requestCode == 10086) {
            when (data.getStringExtra("code")) {
                "10001" -> {
                    showToast(this, "授权成功")
                    spWriteString(this, "authorize", "sp_last_login_method")
                    // The auth code fills the token slot, and either extra missing throws via !!.
                    EkwWisdomStuApp.instance().setUidAndToken(data.getStringExtra("uid")!!, data.getStringExtra("authCode")!!)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                "10002" -> showToast(this, "授权失败")
                "10003" -> showToast(this, "授权取消")
            }
        }
    }
}
