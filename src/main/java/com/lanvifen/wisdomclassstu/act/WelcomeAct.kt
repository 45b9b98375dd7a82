/*
 * Serves as the launch screen: onCreate sets up ClassHelper, logs a build description, decides
 * between the guide and a two-second delay, and configures the RPC debug URLs. When the stored
 * guide version is below the app's version code the guide opens at once; otherwise a timer leads
 * to navigateToHome, which picks the main or login screen from the stored token.
 */
package com.lanvifen.wisdomclassstu.act

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.login.GuideAct
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper
import com.lanvifen.wisdomclassstu.manager.StaticResManager
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.getVersionCode
import com.lanvifen.wisdomclassstu.util.spReadInt
import dev.http.api.debug.RPCManager

class WelcomeAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ClassHelper.setup(this)
        logBuildConfig()
        checkGuidePage()
        initApiConfig()
    }

    private fun initApiConfig() {
        RPCManager.getInstance().setupDebug(this)
        RPCManager.getInstance().debugURLS("https://zgd.learnapp.example/APIPOOL/", "https://zgd.learnapp.example/APIPOOL")
    }

    private fun logBuildConfig() {
        DebugLog.logError("current config is {release}, with debuggable=false,CHECK_CER=false,SEND_BUG=2,LOG_LEVEL=0",
                "buildconfig")
    }

    private fun checkGuidePage() {
        // Example: a fresh install reads 0, below any positive version code, so the guide opens;
        // initApiConfig still runs afterwards because finish does not end onCreate.
        if (spReadInt(this, "sp_show_guide_page", 0) < getVersionCode(this)) {
            startActivity(Intent(this, GuideAct::class.java))
            UpdateChecker.autoCheckUpdate(this)
            finish()
        } else {
            object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // Navigation is skipped if the screen is already finishing, for instance after
                    // the user left it during the delay.
                    if (!isFinishing) {
                        navigateToHome()
                    }
                }
            }.start()
        }
    }

    private fun navigateToHome() {
        StaticResManager.checkStaticRes(this)
        // The token is compared with the literal text "null"; any other value opens MainActivity,
        // and that exact text opens the login screen.
        if (EkwWisdomStuApp.instance.token!="null") { // 有账户登录信息
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginMainAct::class.java))
        }
        // Both exits from this screen, guide or home, start an update check before finishing.
        UpdateChecker.autoCheckUpdate(this)
        finish()
    }
}
