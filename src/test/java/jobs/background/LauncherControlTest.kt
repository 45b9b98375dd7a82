/*
 * Robolectric tests of the broadcasts the app sends to a launcher package, and of the analytics
 * events its screens log. A fake launcher package is installed with a chosen version code, and
 * each broadcast is checked by its action, which combines the mdm prefix with a suffix. The first
 * test runs a course through BeaconService against a teacher state set on the stub server. The
 * second test calls MdmController and CourseSessionManager directly for an older launcher version.
 * The last test reads analytics lines from the StatAgent log tag.
 */
package jobs.background

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.RadioGroup
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.wisdom.works.mediares.WorkResourceAct
import com.lanvifen.wisdomclassstu.manager.BeaconService
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.manager.MdmController
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.SchoolServer
import testing.*

/** The launcher (MDM) broadcasts the classroom sends, and the analytics events. */
@RunWith(RobolectricTestRunner::class)
class LauncherControlTest {
    private lateinit var server: SchoolServer
    private lateinit var uid: String
    private val app get() = EkwWisdomStuApp.getInstance()
    // Every action checked here is this prefix followed by a suffix such as LOCK_SCREEN.
    private val mdm = "com.lanvifen.launcher.mdm.action."

    @Before fun start() { server = startSchoolServer(); uid = logIn(server) }
    @After fun stop() = server.stop()

    // Registers a package under the launcher's name with the given versionCode, which is the only
    // thing these tests vary between launcher versions.
    private fun installLauncher(versionCode: Int) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.lanvifen.launcher"; this.versionCode = versionCode
        applicationInfo = ApplicationInfo().apply { packageName = "com.lanvifen.launcher" }
    })
    // Returns every broadcast sent so far with the given action suffix, in the order sent.
    private fun sent(action: String) = shadowOf(app).broadcastIntents.filter { it.action == mdm + action }

    @Test
    fun teacherLockAndSiteControlReachTheLauncher() {
        installLauncher(240)
        // The teacher state on the server asks for an active class with the screen locked and web
        // control on.
        server.teacher("status" to "1", "lockscreen" to "1", "webcontrol" to "1")
        CourseSessionManager.startCourse(app, "bag01", "tea01", "class01", "英语", "pc")
        // BeaconService is found among the services the course start asked for. It is then created
        // and started explicitly, since Robolectric does not run started services on its own.
        val start = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == BeaconService::class.java.name }
        val beacon = Robolectric.buildService(BeaconService::class.java, start).create().startCommand(0, 1)
        try {
            waitUntil("lock sent") { sent("LOCK_SCREEN").any { it.getBooleanExtra("lock", false) } }
            // With launcher version 240 the lock broadcast carries a 3600 duration, and web
            // control is released through HALT_NETWORK_CONTROL with close set to true.
            assertEquals(3600, sent("LOCK_SCREEN").last().getIntExtra("duration", 0))
            waitUntil("site control released") { sent("HALT_NETWORK_CONTROL").any { it.getIntExtra("duration", 0) == 3600 } }
            assertTrue(sent("HALT_NETWORK_CONTROL").last().getBooleanExtra("close", false))

            server.teacher("status" to "1", "lockscreen" to "0", "webcontrol" to "1")
            // The unlock has a longer wait than the default, giving the beacon's next poll of the
            // teacher state time to arrive.
            waitUntil("unlock sent", 10000) { !sent("LOCK_SCREEN").last().getBooleanExtra("lock", true) }
            assertEquals(1, sent("LOCK_SCREEN").count { it.getBooleanExtra("lock", false) })  // sent on change only
        } finally { beacon.destroy(); CourseSessionManager.endCourse(app) }
    }

    @Test
    fun olderOrMissingLauncherGetsTheOldForms() {
        // With no launcher package installed, addUrlWhiteList returns false and reports that
        // nothing was sent.
        assertFalse(MdmController.addUrlWhiteList(app, listOf("127.0.0.1:8080")))  // no launcher: reported
        installLauncher(200)
        assertTrue(MdmController.isLauncherInstalled())
        assertTrue(MdmController.addUrlWhiteList(app, listOf("a.example", "b.example")))
        // With launcher version 200 the whitelist is sent as a single comma-joined "url" extra on
        // EXTRA_URL_WHITE.
        assertEquals("a.example,b.example", sent("EXTRA_URL_WHITE").last().getStringExtra("url"))
        CourseSessionManager.onLockStateChanged(1, app)
        // Older launchers get NAVI_BAR_INVISIBLE instead of LOCK_SCREEN: a duration of 3600 hides
        // the bar and 0 releases it. The default of -1 makes a missing extra fail the check.
        assertEquals(3600, sent("NAVI_BAR_INVISIBLE").last().getIntExtra("duration", 0))
        CourseSessionManager.onLockStateChanged(0, app)
        assertEquals(0, sent("NAVI_BAR_INVISIBLE").last().getIntExtra("duration", -1))
    }

    @Test
    fun screensSendTheirEventsToAnalytics() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioGroup>(R.id.tab_rg_root).check(R.id.main_tab_history)
        val picture = Intent(app, WorkResourceAct::class.java).putExtra("name", "图").putExtra("type", WorkResourceAct.RES_TYPE_PICTURE)
            .putExtra("url", "http://${server.address()}/files/p.png")
        Robolectric.buildActivity(WorkResourceAct::class.java, picture).setup()
        val events = ShadowLog.getLogsForTag("StatAgent").map { it.msg }
        // Passing events.toString() as the message prints every logged event when the check fails.
        // A page event ends with the logged-in user's uid.
        assertTrue(events.toString(), events.any { it.startsWith("event 【课程历史】-页面-课程历史页") && it.endsWith("user $uid") })
        assertTrue(events.toString(), events.any { it.startsWith("event 【资源推送】-页面-资源") && it.contains("\"资源类型\":\"图片\"") })
    }
}
