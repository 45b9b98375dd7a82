/*
 * Drives the read-article work screen under Robolectric against a local school server, with the
 * microphone tone and ten-second playbacks that prepareStudent installs before each test. Each
 * test builds the activity from the work JSON fetched by workIntent, picks a mode in the opening
 * dialog, then advances app time with pass and passUntil. It then checks what the list shows, what
 * reached the server on index/submit, and which activity is launched next. One test follows follow
 * mode through to the result page; the other covers the pause dialog and the confirmation shown
 * before submitting.
 */
package jobs.reading

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleAct
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import org.json.JSONArray
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import com.lanvifen.wisdomclassstu.widgets.PauseDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

/** Read an article aloud (102), started as the class dispatcher starts it. */
@RunWith(RobolectricTestRunner::class)
class ReadArticleTest {
    /**
     * A new server is started in setUp and stopped in tearDown, so each test reads only the
     * requests made while it ran.
     */
    private lateinit var server: SchoolServer

    /**
     * prepareStudent has to run after the server is up because it logs in against it; it also
     * grants the microphone that the recording steps need.
     */
    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() = server.stop()

    @Test
    fun followModeLeadsRecordsScoresEachSentenceAndSubmits() {
        // setup() runs create, start and resume, so the mode dialog is already the latest dialog
        // when chooseMode looks for it.
        val act = Robolectric.buildActivity(ReadArticleAct::class.java,
            workIntent("7102", 102, ReadArticleAct::class.java)).setup().get()
        chooseMode(follow = true)
        val list = act.findViewById<RecyclerView>(WisdomClassViewIds.rawork_rv_work)
        // The score view turns visible only once that sentence was scored; while row 0 has no view
        // holder, score() yields null and the loop keeps waiting.
        passUntil("score of the first sentence") { score(list, 0)?.visibility == View.VISIBLE }
        passUntil("the work submitted") { server.requests("index/submit").isNotEmpty() }
        // single() fails the test if the work was sent more than once.
        val sent = server.requests("index/submit").single()
        assertEquals("6102", sent["rid"])
        val ans = JSONArray(sent["ans"])
        // One answer per sentence, so two entries mean both sentences were read; a positive score
        // on the second shows the tone was evaluated.
        assertEquals(2, ans.length())
        assertTrue(ans.getJSONObject(1).getString("score").toDouble() > 0)
        var next: Intent? = null
        // nextStartedActivity is used up when read, so the lambda keeps it in next before testing
        // it.
        passUntil("the result page") { next = shadowOf(act).nextStartedActivity; next != null }
        assertEquals(CourseParserActivity::class.java.name, next!!.component!!.className)
        // The type travels on to the result page unchanged.
        assertEquals(102, next!!.getIntExtra("type", 0))
    }

    /** Leaving the screen mid-recording pauses with a dialog; continue repeats that sentence; the submit button asks first. */
    @Test
    fun pauseRepeatsTheInterruptedSentenceAndSubmitAsksFirst() {
        // The controller is kept so the test can drive the lifecycle itself.
        val ctl = Robolectric.buildActivity(ReadArticleAct::class.java, workIntent("7102", 102, ReadArticleAct::class.java)).setup()
        val act = ctl.get()
        chooseMode(follow = false)
        // Four seconds of app time let speed mode get into recording the first sentence before the
        // screen is left.
        pass(4000)
        // pause() then resume() is how leaving and returning looks to the activity; the pause
        // dialog is expected as the latest dialog.
        ctl.pause().resume()
        val pause = latestDialog()!!
        assertTrue(pause is PauseDialog && pause.isShowing)
        // Three more seconds with the dialog open must not produce a score for row 0.
        pass(3000)
        val list = act.findViewById<RecyclerView>(WisdomClassViewIds.rawork_rv_work)
        assertTrue(score(list, 0)?.visibility != View.VISIBLE)
        // Continuing reads the interrupted sentence again, so its score only shows after the new
        // recording.
        pause.findViewById<View>(R.id.dialog_pause_btn_resume).performClick()
        passUntil("score of the first sentence") { score(list, 0)?.visibility == View.VISIBLE }
        act.findViewById<View>(R.id.btn_submit).performClick()
        val ask = latestDialog()!!
        assertTrue(ask is CommonAlertDialog && ask.isShowing)
        // Half a second with the confirmation open and no submit request proves the button alone
        // does not send the work.
        pass(500)
        assertTrue(server.requests("index/submit").isEmpty())
        ask.findViewById<View>(WisdomClassViewIds.alert_btn_confirm).performClick()
        passUntil("the work submitted") { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        assertEquals(2, ans.length())
        // Here the first answer is checked, the sentence that was interrupted and read again.
        assertTrue(ans.getJSONObject(0).getString("score").toDouble() > 0)
    }

    /**
     * Null when the row has no view holder yet or no score view, so callers can poll it.
     */
    private fun score(list: RecyclerView, row: Int) = list.findViewHolderForAdapterPosition(row)?.itemView
        ?.findViewById<TextView>(WisdomClassViewIds.rawork_item_tv_score)
}
