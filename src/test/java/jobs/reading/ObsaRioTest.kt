/*
 * Tests work type 118 end to end with a local SchoolServer and a prepared student. The student
 * taps word tiles to build a sentence, the sentence is read and scored, the answer is submitted,
 * and the result page is started. open() builds ObsaRioAct for work 7118 and lets time pass.
 * buildSentence taps one enabled tile per word, and submitted() waits for the single submit
 * request and parses its ans field as a JSON array. PortLog records the audio played and the
 * scoring results, so the submitted record_id and score can be matched to them.
 */
package jobs.reading

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.works.obsario.ObsaRioAct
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

/** Build a sentence from word tiles, then read it (118): ObsaRioAct -> ContainerFragment -> WorkObsaRioFragment / SingleSentenceFragment. */
@RunWith(RobolectricTestRunner::class)
class ObsaRioTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() = server.stop()

    /**
     * Letting 200 ms pass after setup gives the screen time to load the work before tiles are
     * tapped.
     */
    private fun open(): ObsaRioAct = Robolectric.buildActivity(ObsaRioAct::class.java,
        workIntent("7118", 118, ObsaRioAct::class.java)).setup().get().also { pass(200) }

    /** Taps the tiles in the order of the sentence's words. */
    private fun buildSentence(act: ObsaRioAct, words: List<String>) {
        for (w in words) {
            // The grid is looked up again for each word, since tapping a tile can change which
            // tiles are shown or enabled.
            val tiles = act.findViewById<RecyclerView>(R.id.wms_grid_choices)
            // Tiles that are disabled are skipped, and first() fails if no enabled tile carries
            // the word.
            val tile = (0 until tiles.childCount).map { tiles.getChildAt(it).findViewById<TextView>(R.id.rvitem_choice_tv_content) }
                .first { it.text.toString() == w && it.isEnabled }
            tile.performClick()
            // The 400 ms pause lets each tap's effect settle before the next word is looked up.
            pass(400)
        }
    }

    private fun submitted(): JSONArray {
        passUntil("the work submitted", 60000) { server.requests("index/submit").isNotEmpty() }
        // single() requires exactly one submit request for the whole run.
        return JSONArray(server.requests("index/submit").single()["ans"])
    }

    @Test
    fun tilesBuildTheSentenceThenItIsReadScoredAndSubmitted() {
        val act = open()
        // Watching starts after open(), so only this sentence's audio and results are recorded.
        val ports = PortLog().watch()
        assertEquals("示例：I like bananas.", act.findViewById<TextView>(R.id.wms_tv_example).text.toString())
        buildSentence(act, listOf("I", "like", "apples."))
        passUntil("the reading screen") { act.findViewById<TextView>(R.id.wss_tv_text)?.text?.toString() == "I like apples." }
        passUntil("the score") { act.findViewById<TextView>(R.id.wss_tv_score)?.visibility == View.VISIBLE }
        val ans = submitted()
        // The submit carries the rid 6118, which differs from the work id 7118 used to open the
        // screen.
        assertEquals("6118", server.requests("index/submit").single()["rid"])
        // Only the "original" audio plays during the run.
        assertEquals(listOf("original"), ports.played)
        assertEquals(ports.results.single().id, ans.getJSONObject(0).getString("record_id"))
        assertEquals(ports.results.single().score.toString(), ans.getJSONObject(0).getString("score"))
        var next: Intent? = null
        passUntil("the result page") { next = shadowOf(act).nextStartedActivity; next != null }
        assertEquals(CourseParserActivity::class.java.name, next!!.component!!.className)
        // The result page is started with type 118, the same type the work was opened with.
        assertEquals(118, next!!.getIntExtra("type", 0))
    }

    /** A pause right after the score drops the step to submit; continue retakes the sentence, which is submitted once. */
    @Test
    fun pauseRightAfterTheScoreRetakesTheSentenceAndSubmitsItOnce() {
        val ctl = Robolectric.buildActivity(ObsaRioAct::class.java, workIntent("7118", 118, ObsaRioAct::class.java)).setup()
        val act = ctl.get().also { pass(200) }
        val ports = PortLog().watch()
        buildSentence(act, listOf("I", "like", "apples."))
        passUntil("the first score") { ports.results.isNotEmpty() }
        // Pausing and resuming right after the first score brings up the pause dialog. Continue
        // then retakes the sentence.
        ctl.pause().resume()
        latestDialog()!!.findViewById<View>(R.id.dialog_pause_btn_continue).performClick()
        val ans = submitted()
        // The retake produces a second result, but only one answer is submitted, and it is the
        // second result's record.
        assertEquals(2, ports.results.size)
        assertEquals(1, ans.length())
        assertEquals(ports.results[1].id, ans.getJSONObject(0).getString("record_id"))
    }
}
