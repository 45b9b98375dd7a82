package jobs.homework

import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadArticleActivity
import org.json.JSONArray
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

/** J44: the older 102 screen, started by the host with the server's 102 work as openWorkByType would. */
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
}
