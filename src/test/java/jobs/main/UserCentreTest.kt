/*
 * Tests the user tab against a local SchoolServer: the profile page's values and layout,
 * navigation between the profile, eye-protect and settings pages, the text shown for an unbound
 * phone, and the eye-protect switch. userTab takes or builds a MainActivity controller, clicks the
 * user tab and waits until UserFragment is resumed. page() and open() then read and switch the
 * child fragment inside user_fl_container. stop() turns eye protection off so its stored state
 * does not reach the next test.
 */
package jobs.main

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.usercenter.EyeProtectFragment
import com.lanvifen.wisdomclassstu.act.usercenter.SettingFragment
import com.lanvifen.wisdomclassstu.act.usercenter.UserFragment
import com.lanvifen.wisdomclassstu.act.usercenter.UserInfoFragment
import com.lanvifen.wisdomclassstu.util.EyeProtectUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import server.SchoolServer
import testing.*

/** Profile and navigation, eye-protect mode. */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest {
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() { EyeProtectUtil.setEyeProtect(org.robolectric.RuntimeEnvironment.getApplication(), false); server.stop() }

    // By default a fresh, set-up MainActivity is built. The eye-protect test passes its own
    // controller so it can later drive pause, stop, start and resume on it.
    private fun userTab(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): UserFragment {
        val main = controller.get()
        main.findViewById<View>(R.id.main_tab_user).performClick()
        // The wait is for isResumed, not just a view, so the navigation list is ready when open()
        // is called.
        waitUntil("user tab") { main.supportFragmentManager.findFragmentByTag("UserFragment")?.isResumed == true }
        return main.supportFragmentManager.findFragmentByTag("UserFragment") as UserFragment
    }

    private fun UserFragment.page(): Fragment? = childFragmentManager.findFragmentById(R.id.user_fl_container)

    private fun UserFragment.open(position: Int) {
        val nav = requireView().findViewById<RecyclerView>(R.id.user_rv_navigation)
        // The navigation has three rows: 0 opens the profile, 1 eye protect and 2 settings, as the
        // profile test checks.
        waitUntil("navigation") { nav.childCount == 3 }
        nav.getChildAt(position).performClick()
        // Idling commits the child fragment transaction, so page() returns the new page right
        // after open().
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    // Only rows that are laid out are read. If two rows share a title, associate keeps the later
    // one.
    private fun rows(list: RecyclerView): Map<String, String> = (0 until list.childCount).associate {
        val row = list.getChildAt(it)
        row.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_title).text.toString() to
            row.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_content).text.toString()
    }

    /** Each row's value is drawn at the row's right, clear of its title (the profile's rows show no arrow). */
    private fun assertValuesBesideTitles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.forEach { row ->
        val title = row.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_title)
        val value = row.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_content)
        // A row passes when its value has a width, starts at or after the title's right edge, and
        // ends past the middle of the row.
        assertTrue("${title.text} ${value.text}", value.width > 0 && value.left >= title.right && value.right > row.width / 2)
    }

    // The wide landscape qualifier gives the rows enough room for their values to sit beside their
    // titles.
    @Test @Config(qualifiers = "w1280dp-h800dp")
    fun profileShowsTheUsersDetailsAndNavigationSwitchesPages() {
        val user = userTab()
        waitUntil("profile") { user.page() is UserInfoFragment && user.page()!!.view != null }
        val info = user.page()!!.requireView()
        val list = info.findViewById<RecyclerView>(WisdomClassViewIds.userinfo_rv_content)
        waitUntil("rows") { rows(list)["翼课号"] == "student01" }
        val shown = rows(list)
        assertEquals("第一实验小学", shown["学校"]); assertEquals("五年级二班", shown["班级"])
        assertEquals("13800000001", shown["手机号码"]); assertEquals("2012-05-01", shown["生日"])
        assertEquals("李明", info.findViewById<TextView>(WisdomClassViewIds.userinfo_tv_name).text.toString())
        // Scrolling to the last item lays out the sex row, which rows() can see only once it is on
        // screen.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil("sex row") { rows(list)["性别"] != null }
        assertEquals("男", rows(list)["性别"])
        assertValuesBesideTitles(list)

        user.open(1); assertTrue(user.page() is EyeProtectFragment)
        user.open(2); assertTrue(user.page() is SettingFragment)
        user.open(0); assertTrue(user.page() is UserInfoFragment)
    }

    @Test
    fun aPhoneOfTwoCharactersOrLessShowsNotBound() {
        // Logs in again as student02, whose phone value is two characters or fewer.
        logIn(server, "student02")
        val user = userTab()
        waitUntil("profile") { user.page()?.view != null }
        val list = user.page()!!.requireView().findViewById<RecyclerView>(WisdomClassViewIds.userinfo_rv_content)
        waitUntil("rows") { rows(list)["翼课号"] == "student02" }
        assertEquals("尚未绑定", rows(list)["手机号码"])
    }

    @Test
    fun eyeProtectAsksForPermissionThenSwitchesTheFilterAndForegroundReappliesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val user = userTab(controller)
        user.open(1)
        val eye = user.page() as EyeProtectFragment
        val switch = eye.requireView().findViewById<CompoundButton>(R.id.user_eye_protect_switch)

        // With overlay drawing denied, checking the switch is undone and a dialog asks for the
        // permission. Confirming the dialog opens the overlay-permission settings screen.
        ShadowSettings.setCanDrawOverlays(false)
        switch.isChecked = true
        assertFalse(switch.isChecked)
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        ask.findViewById<View>(WisdomClassViewIds.alert_btn_confirm).performClick()
        val settings = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)

        ShadowSettings.setCanDrawOverlays(true)
        // Once overlays are allowed, checking the switch turns the filter on and saves true under
        // sp_eye_protect.
        switch.isChecked = true
        val prefs = controller.get().getSharedPreferences("sp_eye_protect", 0)
        assertTrue(EyeProtectUtil.isEyeProtectOn()); assertTrue(prefs.getBoolean("sp_eye_protect", false))

        controller.pause().stop()            // the app goes to the background: the filter comes off
        assertFalse(EyeProtectUtil.isEyeProtectOn())
        controller.start().resume()          // back in front: the kept pref puts it on again
        assertTrue(EyeProtectUtil.isEyeProtectOn())

        // Unchecking turns the filter off and saves false, so a later resume would not turn it
        // back on.
        switch.isChecked = false
        assertFalse(EyeProtectUtil.isEyeProtectOn()); assertFalse(prefs.getBoolean("sp_eye_protect", true))
    }
}
