/*
 * Submits a real homework through its work screen, then opens the review page twice: once from the
 * answers saved on the device and once with localData=false, so the rows come from the server.
 * rows reads the text and score of each list row. playOwnTake taps a row's own-take button and
 * returns what the page's MediaPlayer was given. The tests check that both sources show the same
 * rows and total. Saved answers play the recorded file, the server copy plays the uploaded
 * address, and the total is the rounded average of the row scores.
 */
package jobs.homework

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadArticleActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadTargetSentenceActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadWordActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import server.SchoolServer
import testing.requests
import testing.startSchoolServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The review of a submitted work, first from the answers saved on the device, later as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
class CourseParserTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    /**
     * Reads only the row views the ListView has created (childCount), not the full adapter, as
     * trimmed text paired with the score text.
     */
    private fun rows(page: CourseParserActivity): List<Pair<String, String>> {
        val list = page.findViewById<ListView>(R.id.wisdom_hw_passage_lv)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.hw_text_content_tv).text.toString().trim() to it.findViewById<TextView>(R.id.hw_text_score_tv).text.toString()
        }
    }

    /** Selects a row and taps its own-take button; what the page's player was given to play. */
    private fun playOwnTake(page: CourseParserActivity, row: Int): DataSource? {
        val list = page.findViewById<ListView>(R.id.wisdom_hw_passage_lv)
        // The row is selected with an item click before its play button is tapped.
        list.performItemClick(list.getChildAt(row), row, row.toLong())
        pass(100)
        list.getChildAt(row).findViewById<View>(R.id.hw_play_r).performClick()
        pass(700)
        // The toast saying the question was not answered must not appear; its text goes in the
        // assertion message so an unexpected toast is visible.
        assertTrue(toastTexts().toString(), "此题未作答" !in toastTexts())
        // Reaches the page's private audioPlayer and then that object's mediaPlayer through
        // reflection. A renamed field in either class breaks this helper, not the page.
        val player = ReflectionHelpers.getField<MediaPlayer>(ReflectionHelpers.getField<Any>(page, "audioPlayer"), "mediaPlayer")
        return shadowOf(player).dataSource
    }

    @Test
    fun wordsReviewPlaysTheOwnTakesSavedAndAsTheServerKeepsThem() {
        val work = open(WiseReadWordActivity::class.java, workIntent(server, "7101", 101, WiseReadWordActivity::class.java))
        chooseMode(follow = false)
        val score = work.findViewById<TextView>(R.id.hw_wordscore_tv)
        // The score view turning visible marks each word as scored; tapping finish moves on, and
        // after the second word it leads to submission.
        passUntil("score of the first word") { score.visibility == View.VISIBLE }
        work.findViewById<View>(R.id.hw_finish_tv).performClick()
        passUntil("score of the second word") { score.visibility == View.VISIBLE }
        work.findViewById<View>(R.id.hw_finish_tv).performClick()
        passUntil("submission") { server.requests("index/submit").isNotEmpty() }
        // each take went with its address on the server
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        val takes = (0 until ans.length()).map { ans.getJSONObject(it).getString("audio") }
        takes.forEach { assertTrue(it, it.startsWith("http://${server.address()}/files/")) }
        // The first address must serve the file, returning HTTP 200 from the test server.
        assertEquals(200, (URL(takes[0]).openConnection() as HttpURLConnection).responseCode)
        passUntil("result page") { shadowOf(work).peekNextStartedActivity() != null }
        val opened: Intent = shadowOf(work).nextStartedActivity

        // right after submitting: the answers saved on the device, each take played from the file the screen recorded
        val local = open(CourseParserActivity::class.java, opened)
        pass(300)
        val saved = rows(local)
        assertEquals(listOf("apple", "good morning"), saved.map { it.first })
        // The file the screen recorded for the first word, under the record dir, in a folder named
        // after the user and record 6101.
        val recorded = "${AppDirs.recordDir}/hw_${uid()}_6101/1${uid()}"
        assertTrue(File(recorded).isFile)
        assertEquals(DataSource.toDataSource(recorded), playOwnTake(local, 0))

        // later: the same work fetched from the server, the take played from its address
        val fetched = open(CourseParserActivity::class.java, Intent(opened).putExtra("localData", false))
        passUntil("rows from the server", 8000) { rows(fetched).isNotEmpty() }
        // Server rows must match the device rows exactly, text and score, and the two pages'
        // totals must agree.
        assertEquals(saved, rows(fetched))
        assertEquals(local.findViewById<TextView>(R.id.tv_score).text.toString(), fetched.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals(DataSource.toDataSource(takes[0]), playOwnTake(fetched, 0))
    }

    @Test
    fun textResultPageShowsTheServersCopyPairedWithTheSentences() {
        val work = open(WiseReadArticleActivity::class.java, workIntent(server, "7102", 102, WiseReadArticleActivity::class.java))
        chooseMode(follow = false)
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        val scores = (0 until ans.length()).map { ans.getJSONObject(it).getString("score") }
        passUntil("result page") { shadowOf(work).peekNextStartedActivity() != null }
        // the 102 screen opens its result as the server keeps it
        val page = open(CourseParserActivity::class.java, shadowOf(work).nextStartedActivity)
        passUntil("rows from the server", 8000) { rows(page).isNotEmpty() }
        // Rows pair each sentence with the score submitted for it, in order.
        assertEquals(listOf("This is my school.", "It is very big.").zip(scores), rows(page))
        // The total is the rounded mean of the submitted scores. For example, 80 and 91 average
        // 85.5 and show as 86.
        assertEquals("成绩：${Math.round(scores.map { it.toInt() }.average())}分", page.findViewById<TextView>(R.id.tv_score).text.toString())
    }

    @Test
    fun targetSentencesFetchedReviewTotalsTheScoresNestedInTheGroups() {
        // The work screen is opened without choosing a mode and runs until it submits.
        open(WiseReadTargetSentenceActivity::class.java, workIntent(server, "7119", 119, WiseReadTargetSentenceActivity::class.java))
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        // the review as BaseOnClassAct.openAsParsePage opens it for the server's copy
        val page = open(CourseParserActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CourseParserActivity::class.java)
            .putExtra("type", 119).putExtra("rid", "6119").putExtra("id", "6119").putExtra("localData", false))
        passUntil("rows from the server", 8000) { rows(page).isNotEmpty() }
        // Each row's score text must parse as an integer; those values are the scores nested
        // inside the groups.
        val scores = rows(page).map { it.second.toInt() }
        assertEquals(listOf("Good morning", "Nice to meet you"), rows(page).map { it.first })
        assertTrue(scores.toString(), scores.all { it > 0 })
        assertEquals("成绩：${Math.round(scores.average())}分", page.findViewById<TextView>(R.id.tv_score).text.toString())
    }
}
