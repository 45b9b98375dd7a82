package jobs.main

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.history.CourseHistoryFragment
import com.lanvifen.wisdomclassstu.act.usercenter.UserFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.WisdomClassContainerFragment
import com.lanvifen.wisdomclassstu.R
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
import org.robolectric.shadows.ShadowToast
import server.SchoolServer
import testing.*

/** J11: the main screen's tabs, user info, new-version badge, launcher deep link and double back. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() = server.stop()

    // The tab fragment on show (the class tab's own child screens and Glide's helper are left aside).
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.fragments.singleOrNull {
        (it is WisdomClassContainerFragment || it is CourseHistoryFragment || it is BaseWebViewFragment || it is UserFragment) && !it.isHidden
    }

    @Test
    fun tabsSwitchUserInfoShowsAndBadgeFollowsPref() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("user info") { main.findViewById<TextView>(R.id.main_tab_user_tv_name).text.toString() == "李明" }
        assertEquals(1, server.requests("user/getuserinfoall").size)
        assertTrue(main.shown() is WisdomClassContainerFragment)

        val tabs = main.findViewById<RadioGroup>(R.id.tab_rg_root)
        tabs.check(R.id.main_tab_history); waitUntil { main.shown() is CourseHistoryFragment }
        tabs.check(R.id.main_tab_flags); waitUntil { main.shown() is BaseWebViewFragment }
        main.findViewById<View>(R.id.main_tab_user).performClick(); waitUntil { main.shown() is UserFragment }
        tabs.check(R.id.main_tab_onclass); waitUntil { main.shown() is WisdomClassContainerFragment }

        val badge = main.findViewById<View>(R.id.main_tab_user_iv_badge)
        assertEquals(View.GONE, badge.visibility)
        main.getSharedPreferences("sp_has_newversion", 0).edit().putBoolean("sp_has_newversion", true).commit()
        waitUntil("badge") { badge.visibility == View.VISIBLE }
    }

    @Test
    fun launcherLinkOpensHistoryAndBackTwiceExits() {
        val main = fromAnotherApp(MainActivity::class.java, "ekwwise_stu://main?from=launcher&target=history")
        waitUntil("history tab") { main.shown() is CourseHistoryFragment }
        assertEquals(R.id.main_tab_history, main.findViewById<RadioGroup>(R.id.tab_rg_root).checkedRadioButtonId)

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", latestToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
