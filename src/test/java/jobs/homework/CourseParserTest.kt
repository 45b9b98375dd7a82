package jobs.homework

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadDialogueActivity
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

@RunWith(RobolectricTestRunner::class)
class CourseParserTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    private fun rows(page: CourseParserActivity): List<Pair<String, String>> {
        val list = page.findViewById<ListView>(R.id.wisdom_hw_passage_lv)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.hw_text_content_tv).text.toString().trim() to it.findViewById<TextView>(R.id.hw_text_score_tv).text.toString()
        }
    }

    @Test
    fun showsTheSavedAnswersAfterSubmitAndTheServersCopyLater() {
        val work = open(WiseReadDialogueActivity::class.java, workIntent(server, "7103", 103, WiseReadDialogueActivity::class.java))
        chooseMode(follow = false)
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        passUntil("result page") { shadowOf(work).peekNextStartedActivity() != null }
        val opened: Intent = shadowOf(work).nextStartedActivity
        // right after submitting: the answers saved on the device
        val local = open(CourseParserActivity::class.java, opened)
        pass(300)
        val saved = rows(local)
        assertEquals(listOf("Hello, Amy.", "Hi, Tom."), saved.map { it.first })
        val scores = saved.map { it.second.toInt() }
        assertEquals("成绩：${Math.round(scores.average())}分", local.findViewById<TextView>(R.id.tv_score).text.toString())
        // later (history, another device): the same work fetched from the server
        val fetched = open(CourseParserActivity::class.java, Intent(opened).putExtra("localData", false))
        waitUntilRows(fetched)
        assertEquals(saved, rows(fetched))
        assertEquals("成绩：${server.requests("index/submit").single().let { scores.sum() / scores.size }}分",
            fetched.findViewById<TextView>(R.id.tv_score).text.toString())
    }

    private fun waitUntilRows(page: CourseParserActivity) = passUntil("rows from the server", 8000) { rows(page).isNotEmpty() }
}
