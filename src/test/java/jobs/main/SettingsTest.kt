/*
 * Tests two settings screens against a local SchoolServer. The first is the settings page inside
 * the user tab: its cache, update, service-phone, privacy and feedback rows and its logout. The
 * second is the standalone SettingAct, with its cache, LAN-server and update rows. start() logs in
 * and seeds a cache file, opens the user tab, taps the third navigation row, and waits until the
 * version row reports the newer version, so each test begins on a loaded page. row and content
 * look up list children by their laid-out index. confirmLatestDialog presses the newest dialog's
 * confirm button and then drains the main looper.
 */
package jobs.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.SettingAct
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.common.AppUpdateAct
import com.lanvifen.wisdomclassstu.act.common.InputLanIpDialogAct
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.act.usercenter.FeedBackAct
import com.lanvifen.wisdomclassstu.act.usercenter.SettingFragment
import com.lanvifen.wisdomclassstu.act.usercenter.UserFragment
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.widgets.UpdateDialog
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
import java.io.File

/**
 * Settings (cache, update row, service phone, privacy page, feedback, logout), feedback, and the older
 * settings screen SettingAct (cache, LAN server and update rows, logout), which nothing in the app starts.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: SchoolServer
    private lateinit var main: MainActivity
    private lateinit var user: UserFragment
    /**
     * The SettingAct test reassigns this field, so that row() and content() read that screen's
     * list instead.
     */
    private lateinit var list: RecyclerView

    @Before fun start() {
        server = startSchoolServer(); logIn(server)
        // A 2048-byte file gives the cache row a size to show: 2048 / 1024 = 2.00, which is the
        // prefix the cache test expects.
        File(AppDirs.tempDir).apply { mkdirs() }.resolve("old.res").writeBytes(ByteArray(2048))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_tab_user).performClick()
        // The tab switch happens through a fragment transaction, so the fragment's view is awaited
        // before the cast below.
        waitUntil("user tab") { main.supportFragmentManager.findFragmentByTag("UserFragment")?.view != null }
        user = main.supportFragmentManager.findFragmentByTag("UserFragment") as UserFragment
        val nav = user.requireView().findViewById<RecyclerView>(R.id.user_rv_navigation)
        // All three navigation rows must be laid out before index 2, the settings row, can be
        // clicked.
        waitUntil("navigation") { nav.childCount == 3 }
        nav.getChildAt(2).performClick()
        waitUntil("settings") { page() is SettingFragment && page()!!.view != null }
        list = page()!!.requireView().findViewById(WisdomClassViewIds.setting_rv_content)
        // Waiting for this text also waits for the update-check answer, whose served data names
        // v3.1.0.
        waitUntil("version row") { content(1) == "有新版本v3.1.0" }
    }
    @After fun stop() = server.stop()

    private fun page(): Fragment? = user.childFragmentManager.findFragmentById(R.id.user_fl_container)
    /**
     * getChildAt takes an on-screen index, not an adapter position. It matches the row order only
     * while every row is laid out.
     */
    private fun row(i: Int) = list.getChildAt(i).findViewById<View>(WisdomClassViewIds.setting_item_root)
    private fun content(i: Int) = list.getChildAt(i)?.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_content)?.text?.toString()
    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(WisdomClassViewIds.alert_btn_confirm).performClick()
        // Idling runs the confirm handler and any work it posts before the test asserts on the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cacheIsShownAndClearedAndTheRowsOpenWhatTheyName() {
        // The row text is also passed as the failure message, so a wrong size shows what was
        // displayed.
        assertTrue(content(0)!!, content(0)!!.startsWith("2.00"))
        row(0).performClick(); confirmLatestDialog()
        waitUntil("cleared") { content(0) == "暂无可清理的缓存" }
        // Clearing the cache empties the temp dir, including the seeded old.res file.
        assertEquals(0, File(AppDirs.tempDir).listFiles()!!.size)

        row(1).performClick()
        // The update row opens UpdateDialog straight away, because the start-up check already
        // found a newer version.
        assertTrue(ShadowDialog.getLatestDialog() is UpdateDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // A ResolveInfo is registered for exactly this dial intent so that the package manager can
        // resolve it. The number must match the one the row dials, because the started intent's
        // data is compared to it.
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550199"))
        shadowOf(main.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" }
        })
        row(2).performClick(); confirmLatestDialog()
        assertEquals(Uri.parse("tel:4005550199"), shadowOf(main).nextStartedActivity.data)

        // Row 4 starts FeedBackAct. Building the activity from the captured intent checks that its
        // container holds the feedback library's fragment.
        row(4).performClick()
        val feedback = shadowOf(main).nextStartedActivity
        assertEquals(FeedBackAct::class.java.name, feedback.component!!.className)
        val act = Robolectric.buildActivity(FeedBackAct::class.java, feedback).setup().get()
        assertTrue(act.supportFragmentManager.findFragmentById(R.id.feedback_layout_container) is FeedbackAPI.FeedbackFragment)

        // The privacy row is clicked last. It replaces the page with a BaseWebViewFragment, after
        // which the list and rows held above belong to a page that is no longer shown.
        row(3).performClick()
        waitUntil("privacy page") { page() is BaseWebViewFragment }
        assertEquals("https://mapi.example/url/getpage?renderpage=personal-privacy", page()!!.requireArguments().getString("url"))
    }

    @Test
    fun logoutClearsTheLoginAndOpensLogin() {
        // The token is read before logout so the server's logout request can be matched to this
        // session.
        val token = EkwWisdomStuApp.getInstance().token
        page()!!.requireView().findViewById<View>(WisdomClassViewIds.setting_btn_logout).performClick()
        confirmLatestDialog()
        assertEquals(LoginMainAct::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // After logout, the app's token is the literal text "null".
        assertEquals("null", EkwWisdomStuApp.getInstance().token)
        assertTrue(main.isFinishing)
        // The logout request can reach the server after the activity has finished, so the test
        // waits for it.
        waitUntil("logout at server") { server.requests("user/logout").any { it["token"] == token } }
    }

    @Test
    fun olderSettingScreenRowsClearTheCacheSetTheLanServerAndOfferTheUpdate() {
        // In this screen row 1 is the LAN server and row 2 is the version, one position lower than
        // on the settings page.
        val act = Robolectric.buildActivity(SettingAct::class.java, Intent(main, SettingAct::class.java)).setup().get()
        list = act.findViewById(R.id.setting_rv)
        waitUntil("version row") { content(2) == "有新版本v3.1.0" }
        // The LAN row shows the address that the app currently sends its requests to, which is
        // this test's server.
        assertEquals(server.address(), content(1))

        row(0).performClick(); confirmLatestDialog()
        assertEquals("暂无可清理的缓存", content(0))

        row(1).performClick()
        val lan = shadowOf(act).nextStartedActivityForResult
        assertEquals(InputLanIpDialogAct::class.java.name, lan.intent.component!!.className)
        ApiUrls.setLanIp("127.0.0.1:10000") // what the dialog stores on a working connection
        // receiveResult delivers RESULT_OK to the activity, and the row then shows the address
        // stored just before.
        shadowOf(act).receiveResult(lan.intent, Activity.RESULT_OK, null); shadowOf(Looper.getMainLooper()).idle()
        assertEquals("127.0.0.1:10000", content(1))
        // The LAN address is pointed back at the test server so the remaining rows still reach it.
        ApiUrls.setLanIp(server.address())

        row(2).performClick()
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Granting the permission and then calling onRequestPermissionsResult with request code
        // 11111 lets the update row go on to start AppUpdateAct. The apk URL it passes comes from
        // the server's update data.
        act.onRequestPermissionsResult(11111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val update = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AppUpdateAct::class.java.name, update.component!!.className)
        assertEquals("http://127.0.0.1/files/app.apk", update.getStringExtra("apkUrl"))

        // Logout from the older screen also starts LoginMainAct once the dialog is confirmed.
        act.findViewById<View>(R.id.setting_btn_logout).performClick(); confirmLatestDialog()
        assertEquals(LoginMainAct::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
