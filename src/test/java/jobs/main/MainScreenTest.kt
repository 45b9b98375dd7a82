/*
 * Drives the main screen under Robolectric against a SchoolServer that is started and logged into
 * before each test and stopped after it. The first test goes from the launcher splash into
 * MainActivity, switches through the four tabs, and checks that the user-info and update-check
 * requests each reach the server exactly once. The second test opens MainActivity from a deep link
 * and then sends two back presses. The shown() extension finds the one visible tab fragment, so
 * each tab switch can be checked by the fragment's type.
 */
package jobs.main

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.WelcomeAct
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.history.CourseHistoryFragment
import com.lanvifen.wisdomclassstu.act.usercenter.UserFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.WisdomClassContainerFragment
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.util.getVersionCode
import android.widget.TextView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.SchoolServer
import testing.*
import java.time.Duration

/** The main screen's tabs, user info, new-version badge, launcher deep link and double back. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Each test gets its own server from start(), so the request counts asserted below come only
     * from that test's own traffic.
     */
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() = server.stop()

    // The tab fragment on show (the class tab's own child screens and Glide's helper are left aside).
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.fragments.singleOrNull {
        (it is WisdomClassContainerFragment || it is CourseHistoryFragment || it is BaseWebViewFragment || it is UserFragment) && !it.isHidden
    }

    @Test
    fun tabsSwitchUserInfoShowsAndStartUpUpdateCheckShowsBadge() {
        val app = RuntimeEnvironment.getApplication()
        // The guide flag is stored as the current version code, so the splash sees the guide as
        // already shown for this build.
        app.getSharedPreferences("sp_show_guide_page", 0).edit().putInt("sp_show_guide_page", getVersionCode(app)).commit() // the guide is seen
        val welcome = Robolectric.buildActivity(WelcomeAct::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Robolectric does not launch the activities an app starts. The intent the splash leaves
        // behind is therefore taken from its shadow and used to build MainActivity by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)) // the splash opens the main screen and checks for an update
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        waitUntil("user info") { main.findViewById<TextView>(R.id.main_tab_user_tv_name).text.toString() == "李明" }
        // A count of 1 shows that user info is fetched once for the whole splash-to-main start.
        assertEquals(1, server.requests("user/getuserinfoall").size)
        // The class tab is the tab shown when MainActivity first opens.
        assertTrue(main.shown() is WisdomClassContainerFragment)

        val tabs = main.findViewById<RadioGroup>(R.id.tab_rg_root)
        // After each switch, shown() must find exactly one of the four tab fragments visible.
        // singleOrNull returns null when none or several are visible, so a tab left showing would
        // fail the wait.
        tabs.check(R.id.main_tab_history); waitUntil { main.shown() is CourseHistoryFragment }
        tabs.check(R.id.main_tab_flags); waitUntil { main.shown() is BaseWebViewFragment }
        // The user tab is reached by clicking its view rather than through RadioGroup.check.
        main.findViewById<View>(R.id.main_tab_user).performClick(); waitUntil { main.shown() is UserFragment }
        tabs.check(R.id.main_tab_onclass); waitUntil { main.shown() is WisdomClassContainerFragment }

        val badge = main.findViewById<View>(R.id.main_tab_user_iv_badge)
        waitUntil("badge") { badge.visibility == View.VISIBLE } // the server's 3.1.0 is newer than the installed 3.0.0
        // One checkupdate request in total shows that the check runs once at start-up and is not
        // repeated on each tab switch.
        assertEquals(1, server.requests("comm/index/checkupdate").size)
    }

    @Test
    fun launcherLinkOpensHistoryAndBackTwiceExits() {
        // The target=history query parameter selects the tab that the deep link opens.
        val main = fromAnotherApp(MainActivity::class.java, "ekwwise_stu://main?from=launcher&target=history")
        waitUntil("history tab") { main.shown() is CourseHistoryFragment }
        // The RadioGroup's checked button must follow the deep-linked tab, not just the fragment
        // on show.
        assertEquals(R.id.main_tab_history, main.findViewById<RadioGroup>(R.id.tab_rg_root).checkedRadioButtonId)

        // The first back press only shows the toast and keeps the activity. The second press, sent
        // straight after it, makes the activity finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", latestToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
