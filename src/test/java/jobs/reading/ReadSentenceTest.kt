/*
 * Runs the read-sentence work (type 106) end to end. Each test opens the screen from the work
 * JSON, and PortLog wraps the recorder and player so that playbacks and engine results are logged,
 * then a mode is picked and app time runs until the work is submitted. The assertions line the
 * logged results up with the record ids in the submitted answers and with the score text in the
 * list. That shows each scored recording lands in its own row and is sent once. Further tests
 * cover the pause dialog in speed mode and rebuilding the screen on rotation.
 */
package jobs.reading

import android.content.Intent
import android.view.View
import app.resource.WorkManager
import com.lanvifen.worklib.widget.PauseDialog
import org.junit.Assert.assertTrue
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.works.readsentence.ReadSentenceAct
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

/** Read sentences aloud (106): ReadSentenceAct -> ContainerFragment -> ReadSentenceFragment. */
@RunWith(RobolectricTestRunner::class)
class ReadSentenceTest {
    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() = server.stop()

    /**
     * The activity comes back resumed, with the mode dialog showing.
     */
    private fun open(): ReadSentenceAct = Robolectric.buildActivity(ReadSentenceAct::class.java,
        workIntent("7106", 106, ReadSentenceAct::class.java)).setup().get()

    /**
     * Each step may be null while the list or the row is not built yet, so callers can poll.
     */
    private fun rowScore(act: ReadSentenceAct, row: Int) = act.findViewById<RecyclerView>(R.id.wrs_rv)
        ?.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<TextView>(R.id.rvitem_tv_score)

    /**
     * Allows 60 s instead of the default 30 s, since both sentences must be played, recorded and
     * scored first; single() demands exactly one submit.
     */
    private fun submitted(): JSONArray {
        passUntil("the work submitted", 60000) { server.requests("index/submit").isNotEmpty() }
        return JSONArray(server.requests("index/submit").single()["ans"])
    }

    @Test
    fun followModePlaysEachSentenceRecordsScoresAndSubmits() {
        val act = open()
        // Wrapped before the mode is chosen, so every playback and recording of the run passes
        // through the log.
        val ports = PortLog().watch()
        chooseMode(follow = true)
        passUntil("score of the first sentence") { rowScore(act, 0)?.visibility == View.VISIBLE }
        val ans = submitted()
        assertEquals("6106", server.requests("index/submit").single()["rid"])
        // Follow mode plays the original once before each of the two sentences and never plays the
        // student's own recording.
        assertEquals(listOf("original", "original"), ports.played)
        // The submitted record ids must be the engine results' ids in the same order, one per
        // sentence.
        assertEquals(ports.results.map { it.id }, (0 until ans.length()).map { ans.getJSONObject(it).getString("record_id") })
        // Row 0 shows the first result's score as its plain number text.
        assertEquals(ports.results[0].score.toString(), rowScore(act, 0)!!.text.toString())
        var next: Intent? = null
        passUntil("the result page") { next = shadowOf(act).nextStartedActivity; next != null }
        assertEquals(CourseParserActivity::class.java.name, next!!.component!!.className)
        assertEquals(106, next!!.getIntExtra("type", 0))
    }

    /** Speed records without the original; leaving the screen pauses with a dialog, continue reads the same sentence again. */
    @Test
    fun speedRecordsWithoutTheOriginalAndPauseRepeatsTheSentence() {
        val ctl = Robolectric.buildActivity(ReadSentenceAct::class.java, workIntent("7106", 106, ReadSentenceAct::class.java)).setup()
        val act = ctl.get()
        val ports = PortLog().watch()
        chooseMode(follow = false)
        // Waiting for the recorder to run makes the pause land in the middle of a recording.
        passUntil("the first recording") { WorkManager.recorder.isRunning() }
        ctl.pause().resume()
        val pause = latestDialog()!!
        assertTrue(pause is PauseDialog && pause.isShowing)
        pass(5000)
        // The interrupted recording gives no result, and none comes while the dialog is open.
        assertEquals(0, ports.results.size)
        pause.findViewById<View>(R.id.dialog_pause_btn_continue).performClick()
        val ans = submitted()
        // Speed mode starts no playback at all.
        assertEquals(emptyList<String>(), ports.played)
        assertEquals(ports.results.map { it.id }, (0 until ans.length()).map { ans.getJSONObject(it).getString("record_id") })
        // Two answers after a retake means the interrupted sentence was not also sent as an extra
        // entry.
        assertEquals(2, ans.length())
    }

    /** A pause right after a score drops the step to the next sentence; continue retakes that sentence in its own place. */
    @Test
    fun pauseRightAfterAScoreRetakesTheSentenceAndSubmitsEachOnce() {
        val ctl = Robolectric.buildActivity(ReadSentenceAct::class.java, workIntent("7106", 106, ReadSentenceAct::class.java)).setup()
        val act = ctl.get()
        val ports = PortLog().watch()
        chooseMode(follow = false)
        // The pause comes as soon as the first result is logged.
        passUntil("the first score") { ports.results.isNotEmpty() }
        ctl.pause().resume()
        latestDialog()!!.findViewById<View>(R.id.dialog_pause_btn_continue).performClick()
        val ans = submitted()
        // Three results for two sentences: the first sentence was scored once before the pause and
        // once after.
        assertEquals(3, ports.results.size)
        // drop(1) removes the result from before the pause; the answers hold the retake and then
        // the second sentence, each once.
        assertEquals(ports.results.drop(1).map { it.id }, (0 until ans.length()).map { ans.getJSONObject(it).getString("record_id") })
        // Row 0 shows the retake's score, not the one before the pause.
        assertEquals(ports.results[1].score.toString(), rowScore(act, 0)!!.text.toString())
    }

    /** Turning the device rebuilds the screen, and the system builds the work's container again in it. */
    @Test
    fun aRotationRebuildsTheScreenWithTheWorkInIt() {
        val ctl = Robolectric.buildActivity(ReadSentenceAct::class.java, workIntent("7106", 106, ReadSentenceAct::class.java)).setup()
        chooseMode(follow = true)
        // Once the list exists, the work's fragment has built its view.
        passUntil("the sentences") { ctl.get().findViewById<RecyclerView>(R.id.wrs_rv) != null }
        // recreate() destroys and rebuilds the activity as a configuration change does, passing
        // the saved fragment state on.
        ctl.recreate()
        // Checks only that a ContainerFragment is among the restored fragments, not which fragment
        // it holds.
        assertTrue(ctl.get().supportFragmentManager.fragments.any { it is app.work.container.ContainerFragment })
    }
}
