/*
 * Tests the LAN server address screens for a logged-in user against a local SchoolServer. connect
 * types an address into InputLanIpDialogAct and clicks connect. A reachable address is saved in
 * ApiUrls and later account requests go to it, while malformed or unreachable addresses are
 * refused with toasts. LanSearchingActivity is checked through its ConnectAnimator's private
 * animator field and through LanManager's listeners. probeFails runs the looper until the failure
 * dialog shows; that dialog's buttons either probe again, when server.announce lets the probe find
 * the server, or open the manual screen.
 */
package jobs.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.common.InputLanIpDialogAct
import com.lanvifen.wisdomclassstu.act.login.LanSearchingActivity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.migrate.customview.connect.ConnectAnimator
import com.lanvifen.wisdomclassstu.models.beans.UserInfoBean
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.userdata.AccountRepository
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SchoolServer
import testing.*
import java.time.Duration

/** The typed LAN server address and the LAN discovery screen. */
@RunWith(RobolectricTestRunner::class)
class LanSettingTest {
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() = server.stop()

    private fun connect(act: InputLanIpDialogAct, address: String) {
        act.findViewById<EditText>(R.id.lan_input_et).setText(address)
        act.findViewById<View>(R.id.lan_input_btn_connect).performClick()
    }

    @Test
    fun aReachableServerIsSavedAndLaterRequestsGoToIt() {
        // Clears any saved LAN address, so the value checked below can only come from this
        // connect.
        ApiUrls.setLanIp(null)
        val act = Robolectric.buildActivity(InputLanIpDialogAct::class.java).setup().get()
        connect(act, server.address())
        waitUntil("connected") { act.isFinishing }
        assertEquals("连接成功", latestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(server.address(), ApiUrls.getLanIp())

        var name: String? = null
        AccountRepository.create(act).getUserInfo(object : ResultCallback<UserInfoBean> {
            override fun onSuccess(result: UserInfoBean) { name = result.nicename }
            override fun onError(code: Int, errMsg: String) {}
        }, false)
        waitUntil("user info from the LAN server") { name == "李明" }
        // Exactly one request for the user info reached this server.
        assertEquals(1, server.requests("user/getuserinfoall").size)
    }

    @Test
    fun emptyMalformedAndUnreachableAddressesAreRefused() {
        val act = Robolectric.buildActivity(InputLanIpDialogAct::class.java).setup().get()
        // An empty key, text that is not an address, and an address with only three parts are each
        // refused, and bad serves as the assertion label.
        for (bad in listOf("", "abc", "192.168.1")) {
            connect(act, bad)
            assertEquals(bad, "输入地址无效，请检查后重试", latestToast())
        }
        // Port 1 on loopback is a well-formed address that refuses the connection.
        connect(act, "127.0.0.1:1")
        pumpUntil("refused") { latestToast() == "连接失败，请检查地址及网络后重试" } // the spinners made for the refused addresses keep turning
        assertFalse(act.isFinishing)
        // The refused address is not saved.
        assertEquals(server.address(), ApiUrls.getLanIp())
        act.findViewById<View>(R.id.lan_input_btn_cancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).resultCode)
    }

    /**
     * Reads the private field by reflection; a non-null value means the search animation is
     * running.
     */
    private val LanSearchingActivity.searching: Boolean get() = ConnectAnimator::class.java.getDeclaredField("animator")
        .apply { isAccessible = true }.get(findViewById(R.id.lan_searching_anim_connect)) != null

    /** A probe round reports to the screen through the listeners it hooks on LanManager; stopping it unhooks them. */
    private val probing get() = LanManager.portChangeListener != null && LanManager.errorListener != null

    private fun LanSearchingActivity.probeFails() {
        pumpUntil("probe failed (another run on this machine may have sent a datagram to port 1060)") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Once the dialog shows, the search animation has stopped.
        assertFalse(searching)
    }

    @Test
    fun probingAgainFindsTheServersDatagram() {
        ApiUrls.setLanIp(null)
        val act = Robolectric.buildActivity(LanSearchingActivity::class.java).setup().get()
        assertTrue(act.searching)
        act.probeFails()
        ShadowDialog.getLatestDialog().findViewById<View>(WisdomClassViewIds.alert_btn_confirm).performClick() // 继续探测
        assertTrue(act.searching)
        // Lets the next probe round receive the server's datagram.
        server.announce()
        // pumpUntil is used because the endless animation keeps the looper from going idle.
        pumpUntil("main screen") { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals(server.address(), ApiUrls.getLanIp())
        assertTrue(act.isFinishing)
        assertFalse(act.searching)
    }

    @Test
    fun noDatagramFallsBackToTheManualScreenAndCancelStopsTheSearch() {
        val act = Robolectric.buildActivity(LanSearchingActivity::class.java).setup().get()
        act.probeFails()
        ShadowDialog.getLatestDialog().findViewById<View>(WisdomClassViewIds.alert_btn_cancel).performClick() // 手动连接
        // The manual screen is started for a result; returning RESULT_CANCELED from it makes the
        // failure dialog show again.
        val manual = shadowOf(act).nextStartedActivityForResult
        assertEquals(InputLanIpDialogAct::class.java.name, manual.intent.component!!.className)
        shadowOf(act).receiveResult(manual.intent, Activity.RESULT_CANCELED, null)
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again.isShowing)
        again.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)) // the cancel is handled, then past a probe round's 6 s wait
        // After the cancel, the animation has stopped and LanManager's listeners are unhooked.
        assertFalse(act.searching); assertFalse(probing)
    }
}
