/*
 * Drives the 114 oral-answer screen. On each question page of its ViewPager the student starts a
 * recording, stops it after 2.5 s of app time and waits for the score. The test then finishes
 * through the title button and its confirm alert. The single submission must group both answers
 * under question q1, each with a positive score.
 */
package jobs.homework

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.WisdomOralAnswerQestionAct
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

@RunWith(RobolectricTestRunner::class)
class OralAnswerTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    /**
     * Pages are found by the text of their question rather than by child index, so the lookup does
     * not depend on child order; first throws if no page starts with the label.
     */
    private fun itemView(pager: ViewPager, label: String): View =
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_question).text.startsWith(label) }

    private fun answer(pager: ViewPager, label: String) {
        val item = itemView(pager, label)
        // tap sleeps 550 ms before clicking, so both taps clear the app's click throttle.
        tap(item.findViewById(R.id.hw_record))
        pass(2500)
        tap(item.findViewById(R.id.hw_record)) // the student stops early
        val replay = item.findViewById<View>(R.id.hw_play_r) // the scored item offers its take for replay
        passUntil("score of $label") { replay.visibility == View.VISIBLE }
    }

    @Test
    fun recordsAnAnswerPerQuestionAndSubmitsTheScores() {
        val act = open(WisdomOralAnswerQestionAct::class.java, workIntent(server, "7114", 114, WisdomOralAnswerQestionAct::class.java))
        pass(500)
        assertEquals("听短文，回答问题。", act.findViewById<TextView>(R.id.grammar_word_hint_tv).text.toString())
        val questions = act.findViewById<ViewPager>(R.id.vp_question)
        answer(questions, "1-1. What does Tom have?")
        // The second question's page is selected and given 500 ms of app time before its record
        // button is used.
        questions.currentItem = 1
        pass(500)
        answer(questions, "1-2. What colour is it?")
        tap(act.findViewById(R.id.title_tv_rigth))
        confirmLatestAlert()
        passUntil("submission") { server.requests("index/submit").isNotEmpty() }
        // single fails if the answers were submitted more than once or not at all.
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        val items = ans.getJSONObject(0).getJSONArray("ans")
        assertEquals("q1", ans.getJSONObject(0).getString("id"))
        assertEquals(2, items.length())
        assertTrue((0 until 2).all { items.getJSONObject(it).getInt("score") > 0 })
        assertEquals("a dog", items.getJSONObject(0).getJSONArray("answer").getString(0))
    }
}
