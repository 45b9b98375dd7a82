/*
 * Checks two rules shared by the homework screens against a local school server. The first test
 * starts the 119 screen with the microphone denied. It checks that the screen asks only for
 * RECORD_AUDIO and sends nothing in the meantime, then grants the permission as the system would
 * (pause, result, resume) and expects the pause dialog, a continue and a submission. The second
 * test calls NetworkUtils.showError directly and reads the toasts it leaves.
 */
package jobs.homework

import android.Manifest
import android.content.pm.PackageManager
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadTargetSentenceActivity
import org.junit.After
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.customview.PausePlayDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

/** Rules the homework screens share: the microphone grant, and which submit errors the student sees. */
@RunWith(RobolectricTestRunner::class)
class HomeworkRulesTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    /**
     * This only stops the server, because the first test builds its screen with
     * Robolectric.buildActivity rather than open, so it must destroy that screen itself at its
     * end.
     */
    @After fun tearDown() = server.stop()

    @Test
    fun theWorkWaitsForTheMicrophoneGrantThenRuns() {
        val app = RuntimeEnvironment.getApplication()
        // prepareStudent in setUp granted the microphone, so the grant is taken back here before
        // the screen is created.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val page = Robolectric.buildActivity(WiseReadTargetSentenceActivity::class.java,
            workIntent(server, "7119", 119, WiseReadTargetSentenceActivity::class.java)).setup()
        val asked = shadowOf(page.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Fifteen seconds of app time pass with no grant; any index/submit request in that span
        // fails the test.
        pass(15000)
        assertTrue("nothing is recorded before the grant", server.requests("index/submit").isEmpty())
        // the system dialog covers the screen (the work pauses), the student grants, the screen comes back
        page.pause()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        page.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        page.resume()
        val pause = latestDialog()!!
        assertTrue(pause is PausePlayDialog && pause.isShowing)
        // The continue button is refused within the first second of the pause dialog, and that
        // second runs on the wall clock.
        Thread.sleep(1100)
        pause.findViewById<android.view.View>(R.id.hw_pause_continue_tv).performClick()
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        page.pause().stop().destroy() // its players and the shared engine must not run on into the next test
    }

    @Test
    fun submitErrorsShowTheServersMessageButNotTheSilentCodes() {
        val ctx = RuntimeEnvironment.getApplication()
        NetworkUtils.showError(1, ctx, """{"intend":1,"error_msg":"没有作业"}""")
        assertEquals(listOf("没有作业"), toastTexts())
        ShadowToast.reset()
        // Neither code 20000 nor an intend of "40001" in the body may leave a toast.
        NetworkUtils.showError(20000, ctx, """{"error_msg":"x"}""")
        NetworkUtils.showError(1, ctx, """{"intend":"40001","error_msg":"x"}""")
        assertEquals(null, ShadowToast.getLatestToast())
        // A body that is not JSON is shown as it stands.
        NetworkUtils.showError(500, ctx, "Server Error")
        assertEquals(listOf("Server Error"), toastTexts())
    }
}
