/*
 * Activity that looks for a course server on the local network and plays a connect animation while
 * a probe runs. On success the found address is stored in ApiUrls and the screen moves on. On
 * failure a dialog offers to retry or to enter the address by hand in InputLanIpDialogAct, whose
 * result either reopens the dialog or moves on. Moving on saves the IP, sets up the session, sound
 * engine and LAN mode, then opens the main or a login screen based on the token, and finishes this
 * screen.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Intent
import android.os.Bundle
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager as RecordEngineManager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.common.InputLanIpDialogAct
import com.lanvifen.wisdomclassstu.lan.LanConnectionManager
import com.lanvifen.wisdomclassstu.lan.LanIpRepository
import com.lanvifen.wisdomclassstu.lan.LanSessionHelper
import com.lanvifen.wisdomclassstu.utils.Logger
import com.lanvifen.wisdomclassstu.utils.ToastUtils
import com.lanvifen.wisdomclassstu.migrate.customview.connect.ConnectAnimator
import com.lanvifen.wisdomclassstu.plugins.ApkInstaller
import com.lanvifen.wisdomclassstu.widgets.CommonDialog
import kotlinx.android.synthetic.main.activity_lan_searching.*

/**
 * 局域网环境探测搜索界面
 */
class LanSearchingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lan_searching)
        // Probing starts as soon as the layout is set, with no user action.
        startLanProbe()
    }

    /**开始探测*/
    private fun startLanProbe() {
        LanConnectionManager.startProbe({
            //探测成功回调
            Logger.log(it)
            stopProbeAnimation()
            ApiUrls.setLanIp(it.substringBefore("/"))
            ToastUtils.show(this, "连接成功")
            enterNextScreen()
        }, {
            //探测失败回调
            Logger.log("服务器探测失败，$it", "lanvifen_LAN")
            // The error state stays on the view until a retry restarts the animation.
            lan_searching_anim_connect.showError()
            showProbeFailDialog()
        })
        startProbeAnimation()
    }

    /**显示探测失败弹框*/
    private fun showProbeFailDialog() {
        // Each failure builds a new dialog instance.
        val dialog = CommonDialog(this)
        dialog.setMessage("未探测到课程服务器，是否继续探测连接？")
            .setPositiveText("继续探测")
            .setNegativeText("手动连接")
            .setNegativeListener {
                dialog.dismiss()
                openManualIpInput()//手动连接
            }
            .setPositiveListener {
                dialog.dismiss()
                // A retry reuses the callbacks registered in startLanProbe, so success or failure
                // is handled the same way again.
                startProbeAnimation()
            }
        // Cancelling the dialog stops everything and leaves the user on this screen with no
        // dialog.
        dialog.setOnCancelListener { stopProbeAnimation() }
        // Avoids showing a dialog on an activity that is already closing.
        if (!isFinishing) dialog.show()
    }

    /**执行探测并播放连接动画*/
    private fun startProbeAnimation() {
        LanConnectionManager.probe()
        lan_searching_anim_connect.start()
    }

    /**停止探测和连接动画*/
    private fun stopProbeAnimation() {
        LanConnectionManager.stopProbe()
        lan_searching_anim_connect.stop()
    }

    /**手动输入服务器地址*/
    private fun openManualIpInput() {
        val intent = Intent(this, InputLanIpDialogAct::class.java)
        // The request code is InputLanIpDialogAct.requestCode, and onActivityResult must check
        // against that same value.
        startActivityForResult(intent, InputLanIpDialogAct.requestCode)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and result codes are ignored.
        if(requestCode == InputLanIpDialogAct.requestCode){
            when (resultCode) {
                RESULT_CANCELED -> showProbeFailDialog()
                // enterNextScreen reads the IP from ApiUrls, not from the returned Intent.
                RESULT_OK -> enterNextScreen()
            }
        }
    }

    /**进入下一界面*/
    private fun enterNextScreen() {
        //存储当前 IP 地址
        saveLanIp(ApiUrls.getLanIp())

        LanSessionHelper.prepare(this)
        //初始化发音库
        EkwWisdomStuApp.instance.initSoundEngine(ApiUrls.getSoundEngineUrl())
        //设置课堂IP
        RecordEngineManager.getInstance().enableLanMode()

        // The token is compared with the literal text "null", so that value counts as not logged
        // in.
        if (EkwWisdomStuApp.instance.token != "null") {
            //已经登录
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            if (ToastUtils.needsEkstuLogin()) {
                //未登录/ekstu登录
                startActivity(Intent(this, EkstuLoginAct::class.java))
            } else {
                //未登录/直接登录
                startActivity(Intent(this, LoginMainAct::class.java))
            }
        }
        // Finishing keeps this screen out of the back stack.
        ApkInstaller.clearCache(this, true)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        lan_searching_anim_connect.stop()
        // The manager is released only when the activity is destroyed.
        LanConnectionManager.release()
    }

    private fun saveLanIp(ip: String?) {
        // A null IP is not saved; otherwise it is stored as a one-item list.
        ip?.apply { LanIpRepository.saveIps(this@LanSearchingActivity, listOf(this)) }
    }
}
