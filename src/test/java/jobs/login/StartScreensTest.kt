/*
 * Checks the start-up screens against a local SchoolServer: the guide's pages and its enter
 * button, WelcomeAct's routing after its splash, and privacy consent. welcomeRoutesTo builds a
 * fresh WelcomeAct with a launcher intent, checks that nothing starts until the looper moves 2.1
 * s, and returns the class it started. The first test depends on order: entering the guide writes
 * its preference, after which welcome routes to login, and only after logIn does it route to
 * MainActivity. The privacy test checks the refusal first, then the policy link, then consent.
 */
package jobs.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.PrivacyPolicyAct
import com.lanvifen.wisdomclassstu.act.WelcomeAct
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewAct
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.login.GuideAct
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.*
import java.time.Duration

/** Splash routing after the first run, privacy consent, the first-run guide. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    /**
     * Assigned before each test by start and stopped after it by stop.
     */
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer() }
    @After fun stop() = server.stop()

    /**
     * ACTION_MAIN with CATEGORY_LAUNCHER, the intent a launcher sends.
     */
    private fun launcher() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    /** Starts WelcomeAct as the launcher does and lets its 2 s splash run out; returns the screen it opened. */
    private fun welcomeRoutesTo(): String {
        val welcome = Robolectric.buildActivity(WelcomeAct::class.java, launcher()).setup().get()
        // peek leaves the entry in place, so nextStartedActivity can still return it below.
        assertNull("no route before the splash ends", shadowOf(welcome).peekNextStartedActivity())
        // 2100 ms on the looper clock is the 2 s splash plus a 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertTrue(welcome.isFinishing)
        return shadowOf(welcome).nextStartedActivity.component!!.className
    }

    @Test
    fun guidePagesDotsAndEnterThenWelcomeRoutesByToken() {
        val guide = Robolectric.buildActivity(GuideAct::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.guide_vp)
        val dots = guide.findViewById<RelativeLayout>(R.id.guide_layout_container)
        val enter = guide.findViewById<View>(R.id.guide_btn_enter)
        assertEquals(3, pager.adapter!!.count)
        // The container holds four children: one for each of the three pages and the selected dot.
        assertEquals(4, dots.childCount) // three dots and the moving selected one
        assertEquals(View.GONE, enter.visibility)
        pager.currentItem = 1
        assertEquals(View.GONE, enter.visibility)
        // Setting currentItem directly switches pages; the enter button shows only on the last
        // page, index 2, where the dots hide.
        pager.currentItem = 2
        assertEquals(View.VISIBLE, enter.visibility)
        assertEquals(View.GONE, dots.visibility)

        enter.performClick()
        // Read with default 0, so the assertion fails if the click wrote nothing under that key.
        assertEquals(30000, guide.getSharedPreferences("sp_show_guide_page", 0).getInt("sp_show_guide_page", 0))
        assertEquals(LoginMainAct::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)

        // the guide is seen: no token -> login, a saved token -> main screen
        assertEquals(LoginMainAct::class.java.name, welcomeRoutesTo())
        // The same routing is repeated after logIn, and now it picks MainActivity.
        logIn(server)
        assertEquals(MainActivity::class.java.name, welcomeRoutesTo())
    }

    @Test
    fun privacyConsentRefusedUntilCheckedThenWrittenAndWelcomeStarts() {
        val privacy = Robolectric.buildActivity(PrivacyPolicyAct::class.java).setup().get()
        val start = privacy.findViewById<View>(R.id.privacy_tv_start)
        start.performClick()
        assertEquals("请在阅读并同意隐私政策后使用", latestToast())
        // With the box unchecked, the start button only shows a toast: nothing starts and the
        // screen stays open.
        assertNull(shadowOf(privacy).nextStartedActivity)
        assertFalse(privacy.isFinishing)

        // The title is taken as the first child of the layout's root; a top of 0 or more means it
        // is laid out on screen.
        val title = (privacy.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(0)
        assertTrue("title on screen", title.top >= 0)
        // A height above zero after setup means a tap could land on these views.
        for (id in listOf(R.id.privacy_tv_detail, R.id.privacy_view_cb_mask)) assertTrue("tappable", privacy.findViewById<View>(id).height > 0)
        privacy.findViewById<View>(R.id.privacy_tv_detail).performClick()
        val page = shadowOf(privacy).nextStartedActivity
        assertEquals(BaseWebViewAct::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.contains("renderpage=personal-privacy"))
        val web = Robolectric.buildActivity(BaseWebViewAct::class.java, page).setup().get()
        // The web screen is built from the same intent, and single() requires exactly one
        // BaseWebViewFragment, whose arguments carry the same url.
        assertEquals(page.getStringExtra("url"), web.supportFragmentManager.fragments.single { it is BaseWebViewFragment }.requireArguments().getString("url"))

        // The mask view over the checkbox toggles it when clicked.
        privacy.findViewById<View>(R.id.privacy_view_cb_mask).performClick()
        assertTrue(privacy.findViewById<CheckBox>(R.id.privacy_cb_read_policy).isChecked)
        start.performClick()
        val prefs = privacy.getSharedPreferences("sp_should_show_privacy", 0)
        assertFalse(prefs.getBoolean("sp_should_show_privacy", true))
        // contains tells a stored false apart from the default true passed above.
        assertTrue(prefs.contains("sp_should_show_privacy"))
        assertEquals(WelcomeAct::class.java.name, shadowOf(privacy).nextStartedActivity.component!!.className)
        assertTrue(privacy.isFinishing)
    }
}
