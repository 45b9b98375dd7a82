/*
 * Runs two reading screens against the local school server and reads what they submit. The 102
 * screen gets its work through workIntent; the 106 paragraph screen is handed JSON built here,
 * with sentences grouped into paragraphs. Each test waits for a single index/submit request,
 * checks its ans array, then expects CourseParserActivity to start with the work's id. The last
 * test swaps the microphone source so that the second paragraph is silent and must be scored 0.
 */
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
import org.robolectric.shadows.ShadowAudioRecord
import server.SchoolServer
import testing.requests
import testing.startSchoolServer
import kotlin.math.sin

/**
 * The older 102 screen, started by the host with the server's 102 work as openWorkByType would;
 * the 106 paragraph screen, which nothing in the app starts, with the work the host hands it.
 */
@RunWith(RobolectricTestRunner::class)
class ReadArticleTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    @Test
    fun followReadsTheTextSubmitsAndOpensItsResult() {
        // Speed mode is picked next, and 4 s of app time pass before the first row is read.
        val act = open(WiseReadArticleActivity::class.java, workIntent(server, "7102", 102, WiseReadArticleActivity::class.java))
        chooseMode(follow = false)
        pass(4000)
        val first = act.findViewById<ListView>(R.id.hw_listen_lv).getChildAt(0)
        assertEquals("This is my school.", first.findViewById<TextView>(R.id.hw_text_content_tv).text.toString().trim())
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        assertEquals(2, ans.length())
        assertTrue(ans.getJSONObject(0).getString("score").toInt() > 0)
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity below still
        // returns it.
        passUntil("result page") { shadowOf(act).peekNextStartedActivity() != null }
        val next = shadowOf(act).nextStartedActivity
        assertEquals(CourseParserActivity::class.java.name, next.component!!.className)
        assertEquals("6102", next.getStringExtra("id"))
    }

    /** The 106 work in the shape the screen's own parser reads: sentences joined into paragraphs by para_rel. */
    private fun openParagraphs(): WiseReadParagraphActivity {
        // s opens one sentence object with its start, duration, record length and audio URL; each
        // entry below closes that object after its own id and text.
        val s = """{"p_start":"0","p_duration":"2000","p_record_duration":"4000","audio":"http://res.school.example/hw/morning.mp3""""
        // para_rel groups sentences 1 and 2 into the first paragraph and sentence 3 into the
        // second, so the list shows 2 rows and the submission holds 2 entries.
        val json = """{"_rid":"6106","tk_type":"as","id":"6106","list":{"para_rel":[["1","2"],["3"]],"sentence":[
            $s,"id":"1","text":"Good morning. "},$s,"id":"2","text":"How are you?"},$s,"id":"3","text":"Fine, thanks."}]}}"""
        // The intent is built directly, without the server's work detail request, and carries the
        // same json, type and flag that workIntent sets.
        return open(WiseReadParagraphActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WiseReadParagraphActivity::class.java)
            .putExtra("json", json).putExtra("type", 106).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Test
    fun paragraphScreenReadsEachParagraphSubmitsAndOpensItsResult() {
        val act = openParagraphs()
        val rows = act.findViewById<ListView>(R.id.hw_passage_lv)
        assertEquals(2, rows.count)
        assertEquals("Good morning. How are you?", rows.getChildAt(0).findViewById<TextView>(R.id.hw_text_content_tv).text.toString().trim())
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        assertEquals(2, ans.length())
        val first = ans.getJSONObject(0).getJSONArray("ans").getJSONObject(0)
        // The first paragraph is scored as one unit: its first detail holds the text of both of
        // its sentences.
        assertEquals("Good morning. How are you?", first.getJSONArray("details").getJSONObject(0).getString("text").trim())
        assertTrue(first.getInt("score") > 0)
        passUntil("result page") { shadowOf(act).peekNextStartedActivity() != null }
        val next = shadowOf(act).nextStartedActivity
        assertEquals(CourseParserActivity::class.java.name, next.component!!.className)
        assertEquals("6106", next.getStringExtra("id"))
    }

    @Test
    fun paragraphsFallingSilentAreScoredAndSubmitted() {
        // the first paragraph: a second of speech, then silence to the end of its take; the second: silence throughout
        val mic = speechThenSilence(1000)
        // One source object serves every recording, so its sample count carries over; the tone
        // goes to the first take, and every sample after the first 16000 is silence.
        ShadowAudioRecord.setSourceProvider { mic }
        openParagraphs()
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        val scores = (0 until ans.length()).map { ans.getJSONObject(it).getJSONArray("ans").getJSONObject(0).getInt("score") }
        assertTrue("$scores", scores[0] > 0)
        assertEquals(listOf(0), scores.drop(1))
    }

    /**
     * Writes 16-bit little-endian samples: a 220 Hz tone for ms * 16 samples, then zeros. For
     * example, 1000 ms gives 16000 samples, one second at the 16000-per-second rate the tone
     * formula uses.
     */
    private fun speechThenSilence(ms: Int) = object : ShadowAudioRecord.AudioRecordSource {
        var n = 0
        override fun readInByteArray(a: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
            for (i in 0 until size / 2) {
                val v = if (n++ < ms * 16) (8000 * sin(2 * Math.PI * 220 * n / 16000.0)).toInt() else 0
                a[off + 2 * i] = v.toByte(); a[off + 2 * i + 1] = (v shr 8).toByte()
            }
            return size
        }
    }
}
