/*
 * Drives the 103 dialogue screen in follow mode through the local school server. The screen shows
 * each line with its role, is paused and continued once, then records and submits on its own. The
 * submission must carry the rid, an elapsed time of at least 2 s, the roles in order and positive
 * scores, and the result page must open with localData set.
 */
package jobs.homework

import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadDialogueActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import com.lanvifen.wisdomclassstu.migrate.customview.PausePlayDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

@RunWith(RobolectricTestRunner::class)
class ReadDialogueTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    @Test
    fun playsEachRolesLineRecordsItAndSubmitsWithRoles() {
        val act = open(WiseReadDialogueActivity::class.java, workIntent(server, "7103", 103, WiseReadDialogueActivity::class.java))
        chooseMode(follow = true)
        pass(5200) // 1 s + the 3-2-1 countdown
        val list = act.findViewById<ListView>(R.id.hw_listen_lv)
        val first = list.getChildAt(0)
        // Row 0 shows the first line with its speaker label.
        assertEquals("A:", first.findViewById<TextView>(R.id.hw_text_role_tv).text.toString())
        assertEquals("Hello, Amy.", first.findViewById<TextView>(R.id.hw_text_content_tv).text.toString())
        // the student pauses, then continues (continue is refused within the first second)
        act.findViewById<android.view.View>(R.id.hw_interrupt_iv).performClick()
        val pause = latestDialog()!!
        assertTrue(pause is PausePlayDialog && pause.isShowing)
        Thread.sleep(1100)
        pause.findViewById<android.view.View>(R.id.hw_pause_continue_tv).performClick()
        // 100 ms of app time lets the continue click take effect on the main looper before
        // isShowing is checked.
        pass(100)
        assertFalse(pause.isShowing)
        Thread.sleep(2100) // the work clock runs on the wall clock
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val sent = server.requests("index/submit").single()
        assertEquals("6103", sent["rid"])
        // duration must parse as an integer; the 2.1 s sleep above, on the wall clock that the
        // work clock uses, is what lets it reach 2.
        assertTrue("elapsed seconds: " + sent["duration"], sent["duration"]!!.toInt() >= 2)
        val ans = JSONArray(sent["ans"])
        assertEquals(listOf("A", "B"), (0 until ans.length()).map { ans.getJSONObject(it).getString("role") })
        assertTrue((0 until ans.length()).all { ans.getJSONObject(it).getString("score").toInt() > 0 })
        passUntil("result page") { shadowOf(act).peekNextStartedActivity() != null }
        val next = shadowOf(act).nextStartedActivity
        assertEquals(CourseParserActivity::class.java.name, next.component!!.className)
        // For this screen the test checks the localData flag rather than an id.
        assertTrue(next.getBooleanExtra("localData", false))
    }
}
