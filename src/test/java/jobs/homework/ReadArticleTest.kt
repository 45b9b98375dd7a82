package jobs.homework

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadArticleActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadParagraphActivity
import org.json.JSONArray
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
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

/**
 * J44: the older 102 screen, started by the host with the server's 102 work as openWorkByType would;
 * J46: the 106 paragraph screen, which nothing in the app starts, with the work the host hands it.
 */
@RunWith(RobolectricTestRunner::class)
class ReadArticleTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    @Test
    fun followReadsTheTextSubmitsAndOpensItsResult() {
        val act = open(WiseReadArticleActivity::class.java, workIntent(server, "7102", 102, WiseReadArticleActivity::class.java))
        chooseMode(follow = false)
        pass(4000)
        val first = act.findViewById<ListView>(R.id.hw_listen_lv).getChildAt(0)
        assertEquals("This is my school.", first.findViewById<TextView>(R.id.hw_text_content_tv).text.toString().trim())
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        assertEquals(2, ans.length())
        assertTrue(ans.getJSONObject(0).getString("score").toInt() > 0)
        passUntil("result page") { shadowOf(act).peekNextStartedActivity() != null }
        val next = shadowOf(act).nextStartedActivity
        assertEquals(CourseParserActivity::class.java.name, next.component!!.className)
        assertEquals("6102", next.getStringExtra("id"))
    }

    @Test
    fun paragraphScreenReadsEachParagraphSubmitsAndOpensItsResult() {
        // the 106 work in the shape the screen's own parser reads: sentences joined into paragraphs by para_rel
        val s = """{"p_start":"0","p_duration":"2000","p_record_duration":"4000","audio":"http://res.school.example/hw/morning.mp3""""
        val json = """{"_rid":"6106","tk_type":"as","id":"6106","list":{"para_rel":[["1","2"],["3"]],"sentence":[
            $s,"id":"1","text":"Good morning. "},$s,"id":"2","text":"How are you?"},$s,"id":"3","text":"Fine, thanks."}]}}"""
        val act = open(WiseReadParagraphActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WiseReadParagraphActivity::class.java)
            .putExtra("json", json).putExtra("type", 106).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val rows = act.findViewById<ListView>(R.id.hw_passage_lv)
        assertEquals(2, rows.count)
        assertEquals("Good morning. How are you?", rows.getChildAt(0).findViewById<TextView>(R.id.hw_text_content_tv).text.toString().trim())
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        assertEquals(2, ans.length())
        val first = ans.getJSONObject(0).getJSONArray("ans").getJSONObject(0)
        assertEquals("Good morning. How are you?", first.getJSONArray("details").getJSONObject(0).getString("text").trim())
        assertTrue(first.getInt("score") > 0)
        passUntil("result page") { shadowOf(act).peekNextStartedActivity() != null }
        val next = shadowOf(act).nextStartedActivity
        assertEquals(CourseParserActivity::class.java.name, next.component!!.className)
        assertEquals("6106", next.getStringExtra("id"))
    }
}
