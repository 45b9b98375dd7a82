/*
 * Drives the main screen's class tab under Robolectric against a local school server that is
 * started and logged into before each test. Each test builds MainActivity, uses shown to pick out
 * the visible search fragment, clicks views by id, and then checks either the rendered result list
 * or the intents that were started. The online tests go through search and shownBelowHeader. The
 * LAN tests first call startLanServer, which leaves ApiUrls pointing at a port where nothing
 * listens, then open the LAN page and probe it with findLanClass. Several tests replace server, so
 * tearDown stops whichever instance the field holds at the end, and the LAN tests point ApiUrls
 * back at it in finally.
 */
package jobs.klass

import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.act.wisdom.search.SearchContainerFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.SearchCourseFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.SearchResultFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.SelectEnvFragment
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import server.SchoolServer
import testing.logIn
import testing.requests
import testing.startSchoolServer
import testing.teacher
import testing.waitUntil
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** The class tab finds the running class online or on the LAN and joins it. */
@RunWith(RobolectricTestRunner::class)
class SearchClassTest {
    /**
     * Reassigned by the tests that restart the server with other data, so tearDown always stops
     * the last instance started.
     */
    private lateinit var server: SchoolServer
    /**
     * A getter rather than a stored value, so each read returns the application of the Robolectric
     * run in progress.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test starts with a fresh server and a logged-in session, so MainActivity opens
        // straight onto the tabs instead of the login screen.
        server = startSchoolServer()
        logIn(server)
    }

    @After
    fun tearDown() {
        // LanManager is reached as an object, so its state would outlive the test unless it is
        // stopped here before the server goes away.
        LanManager.stop()
        server.stop()
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragments are attached
     * when this returns.
     */
    private fun mainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Idles the main looper first so that pending fragment transactions commit. It then searches
     * the top-level fragments and one level of their children, and single() fails the test when
     * there is none or more than one of type T.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<T>().single()
    }

    private fun installLauncher() {
        // The class tab's behaviour depends on whether this package is installed: without it the
        // tab opens online search directly, and with it the user is asked to choose between online
        // and LAN.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.lanvifen.launcher" })
    }

    /**
     * Throws if the id is not in this view's tree, so a missing field fails the test instead of
     * reading as empty.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the search button and waits for the 3 s search to end with the server's list. */
    private fun search(page: SearchCourseFragment): RecyclerView {
        page.requireView().findViewById<View>(R.id.wisdom_iv_search).performClick()
        // The search takes about three seconds, so the page is polled until the result layout
        // becomes visible.
        waitWithClock("search result") {
            page.requireView().findViewById<View>(R.id.wisdom_layout_search_result).visibility == View.VISIBLE
        }
        return shownBelowHeader(page)
    }

    /** The found courses as the screen lays them out: the list starts below the header "发现…节课程". */
    private fun shownBelowHeader(page: Fragment): RecyclerView {
        // Idling lets the RecyclerView lay out its rows, so childCount and the positions below
        // reflect what is actually drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val list = page.requireView().findViewById<RecyclerView>(R.id.wisdom_rv_search_result)
        // The check fails both on an empty list and on a list whose top lies above the bottom of
        // the header, that is, one drawn over the header.
        assertTrue(list.childCount > 0 && list.top >= page.requireView().findViewById<View>(R.id.wisdom_tv_search_result).bottom)
        return list
    }

    @Test
    fun theClassTabOffersOnlineOrLanOnlyWithTheLauncher() {
        // No launcher is installed yet, so the tab shows online search without asking.
        mainScreen().shown<SearchCourseFragment>()

        installLauncher()
        // A new MainActivity is built after the install, so the tab reads the package list afresh.
        val main = mainScreen()
        main.shown<SelectEnvFragment>().requireView().findViewById<View>(R.id.select_env_layout_lan).performClick()
        val tabs = main.shown<SearchContainerFragment>()
        // Choosing LAN opens the container with tab argument 1, and the page it shows is
        // SearchResultFragment.
        assertEquals(1, tabs.requireArguments().getInt("tab"))
        main.shown<SearchResultFragment>()
        tabs.requireView().findViewById<View>(R.id.search_tab_layout_online).performClick()
        main.shown<SearchCourseFragment>()
    }

    @Test
    fun theRunningClassIsFoundOnlineAndJoinedAfterTheOverlayPermission() {
        val page = mainScreen().shown<SearchCourseFragment>()
        val list = search(page)
        // The stub server data holds exactly one running course, so the header reads "found 1
        // course" and row 0 carries its title.
        assertEquals("发现1节课程", page.requireView().text(R.id.wisdom_tv_search_result))
        assertEquals("Unit 4 口语课", list.getChildAt(0).text(R.id.wisdom_tv_result_title))

        // With overlays denied, entering the class must first ask for the permission in a
        // CommonAlertDialog.
        ShadowSettings.setCanDrawOverlays(false)
        list.getChildAt(0).findViewById<View>(R.id.wisdom_tv_result_enter_class).performClick()
        val ask = ShadowDialog.getLatestDialog() as CommonAlertDialog
        assertTrue(ask.isShowing)
        ask.findViewById<View>(R.id.alert_btn_confirm).performClick()
        val settings = shadowOf(page.requireActivity()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)

        ShadowSettings.setCanDrawOverlays(true)
        // Delivering the settings result with overlays now allowed lets the page go on. It starts
        // WisdomWaitingAct with the ids from the server data and stores the class bag id under
        // sp_last_course_bagid.
        shadowOf(page.requireActivity()).receiveResult(settings.intent, 0, null)
        val join = shadowOf(app).nextStartedActivity
        assertEquals(WisdomWaitingAct::class.java.name, join.component!!.className)
        assertEquals("8001", join.getStringExtra("classBagId"))
        assertEquals("3001", join.getStringExtra("classId"))
        assertEquals("77", join.getStringExtra("teaId"))
        assertTrue(join.getBooleanExtra("beginClass", false))
        assertEquals("8001", app.spReadString("sp_last_course_bagid"))
    }

    @Test
    fun aCourseForANewerAppAsksToUpgradeAndNoClassSaysSo() {
        // The server is restarted on a copy of the stub data in which every "isValid": true
        // becomes false. Port 0 picks a free port, so ApiUrls has to be repointed and the login
        // repeated.
        server.stop()
        val data = File.createTempFile("school", ".json")
        data.writeText(File("stubs/server/school-data.json").readText().replace("\"isValid\": true", "\"isValid\": false"))
        server = SchoolServer.start(0, data)
        com.lanvifen.wisdomclassstu.constants.ApiUrls.setLanIp(server.address())
        logIn(server)
        val page = mainScreen().shown<SearchCourseFragment>()
        // Entering a course whose isValid is false shows an upgrade prompt instead of joining.
        search(page).getChildAt(0).findViewById<View>(R.id.wisdom_tv_result_enter_class).performClick()
        val upgrade = ShadowDialog.getLatestDialog() as CommonAlertDialog
        upgrade.findViewById<View>(R.id.alert_btn_confirm).performClick()
        // Confirming the prompt asks the server's checkupdate endpoint and shows UpdateDialog, and
        // no activity is started.
        waitUntil("the update offer") { ShadowDialog.getLatestDialog() is com.lanvifen.wisdomclassstu.widgets.UpdateDialog }
        assertTrue(server.requests("comm/index/checkupdate").isNotEmpty())
        assertEquals(null, shadowOf(app).nextStartedActivity)

        server.teacher("status" to "2") // the class is over: the server lists none
        // The old result has to be closed before the search button starts a new search.
        page.requireView().findViewById<View>(R.id.wisdom_iv_close_result).performClick()
        page.requireView().findViewById<View>(R.id.wisdom_iv_search).performClick()
        waitWithClock("not found") { page.requireView().text(R.id.wisdom_tv_search_hint) == "暂未发现正在上的课程" }
    }

    @Test
    fun theLanServerIsFoundByItsDatagramAndItsClassJoined() {
        val lan = startLanServer()
        try {
            val page = openLanSearch()
            findLanClass(page, lan)
            // An onclassbag request reaching the LAN server shows that the class list came from
            // the address announced in its datagram.
            assertTrue(lan.requests("index/onclassbag").isNotEmpty())
            shownBelowHeader(page).getChildAt(0).findViewById<View>(R.id.wisdom_tv_result_enter_class).performClick()
            val join = shadowOf(app).nextStartedActivity
            assertEquals(WisdomWaitingAct::class.java.name, join.component!!.className)
            assertEquals("8001", join.getStringExtra("classBagId"))
        } finally {
            // ApiUrls keeps its address between calls, so it is pointed back at the running server
            // even when an assertion above fails.
            com.lanvifen.wisdomclassstu.constants.ApiUrls.setLanIp(server.address())
        }
    }

    @Test
    fun aDatagramThatIsNotTheServersFailsTheProbeAndTheRetryFindsTheClass() {
        val lan = startLanServer()
        try {
            val page = openLanSearch()
            val other = "hello".toByteArray() // another program's datagram on the discovery port
            // A datagram sent to loopback port 1060 that is not in the server's format has to make
            // the probe fail, not hang or crash.
            DatagramSocket().use { it.send(DatagramPacket(other, other.size, InetAddress.getLoopbackAddress(), 1060)) }
            waitWithClock("the probe failed") { page.requireView().findViewById<View>(R.id.wisdom_search_lan_layout_failed).visibility == View.VISIBLE }
            // After the failure, the retry button starts a fresh probe that the real announcement
            // can answer.
            page.requireView().findViewById<View>(R.id.wisdom_search_lan_btn_failed_retry).performClick()
            findLanClass(page, lan)
        } finally {
            com.lanvifen.wisdomclassstu.constants.ApiUrls.setLanIp(server.address())
        }
    }

    /** The class tab's LAN search, as the student opens it on a classroom device. */
    private fun openLanSearch(): SearchResultFragment {
        // The launcher has to be installed for the LAN choice to appear, and the MainActivity
        // built afterwards sees it.
        installLauncher()
        val main = mainScreen()
        main.shown<SelectEnvFragment>().requireView().findViewById<View>(R.id.select_env_layout_lan).performClick()
        return main.shown<SearchResultFragment>()
    }

    /** Probes until the server's datagram lists its class. */
    private fun findLanClass(page: SearchResultFragment, lan: SchoolServer) {
        // Both checks are lambdas, so they re-read the visibility each time they are polled.
        val found = { page.requireView().findViewById<View>(R.id.wisdom_layout_search_result).visibility == View.VISIBLE }
        val failed = { page.requireView().findViewById<View>(R.id.wisdom_search_lan_layout_failed).visibility == View.VISIBLE }
        // There are at most five attempts. Each one announces the server and waits for either the
        // list or the failure layout, and taps retry only after a failure.
        for (attempt in 1..5) { // UDP port 1060 is the machine's: while another program holds it, the student retries
            lan.announce()
            waitWithClock("LAN class list or failure") { found() || failed() }
            if (found()) break
            page.requireView().findViewById<View>(R.id.wisdom_search_lan_btn_failed_retry).performClick()
        }
        // The LAN hint text is the assertion message, so if all five attempts fail, the report
        // shows what the page said.
        assertTrue(page.requireView().text(R.id.wisdom_search_lan_tv_hint), found())
        assertEquals("发现1节课程", page.requireView().text(R.id.wisdom_tv_search_result))
    }

    /** The school's LAN class server, found only through its discovery datagram; the online host is out of reach. */
    private fun startLanServer(): SchoolServer {
        // The restarted server takes a free port, and ApiUrls is pointed at it only long enough
        // for logIn to succeed.
        server.stop()
        server = SchoolServer.start(0, File("stubs/server/school-data.json"))
        com.lanvifen.wisdomclassstu.constants.ApiUrls.setLanIp(server.address())
        logIn(server)
        // Afterwards the HTTP address is unreachable, so the app can reach this server only
        // through what announce() sends.
        com.lanvifen.wisdomclassstu.constants.ApiUrls.setLanIp("127.0.0.1:1") // nothing listens there
        return server
    }
}
