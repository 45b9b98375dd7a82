/*
 * Runs the 119 target-sentence screen against the local school server. In the read-along pass each
 * word is shown in colour with the sentence's translation. In the self-read pass that follows,
 * each word turns into a boxed, hidden slot while the student records. The single submission must
 * hold group g1 with two answers, the first of which carries its translation.
 */
package jobs.homework

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadTargetSentenceActivity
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
class ReadTargetSentenceTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    /**
     * Each child of the row's item_sentence_fl holds one word in its sentence_tv.
     */
    private fun wordViews(row: View): List<TextView> {
        val fl = row.findViewById<ViewGroup>(R.id.item_sentence_fl)
        return (0 until fl.childCount).map { fl.getChildAt(it).findViewById<TextView>(R.id.sentence_tv) }
    }

    @Test
    fun readsAlongThenReadsAloneWithWordsHiddenAndSubmits() {
        val act = open(WiseReadTargetSentenceActivity::class.java, workIntent(server, "7119", 119, WiseReadTargetSentenceActivity::class.java))
        pass(300)
        val list = act.findViewById<ListView>(R.id.sentence_lv)
        // Subtracting firstVisiblePosition turns adapter position 0 into a child index; this works
        // only while row 0 is on screen.
        val read = wordViews(list.getChildAt(0 - list.firstVisiblePosition))
        assertEquals(listOf("Good", "morning."), read.map { it.text.toString() })
        // ushr 24 keeps the alpha byte, so a nonzero value means the word's colour is not fully
        // transparent.
        assertTrue(read.all { it.currentTextColor ushr 24 != 0 && it.background == null })
        assertEquals("早上好。", list.getChildAt(0).findViewById<TextView>(R.id.item_sentence_china_tv).text.toString())
        // after the read-along pass (and its "领读结束" countdown) the student reads alone: each word becomes an
        // empty box (transparent text until the take is scored)
        passUntil("self-read pass") {
            // Passing null makes the adapter build a fresh row, so the check does not depend on
            // when the list next lays out its own children.
            val words = wordViews(list.adapter.getView(0, null, list)) // the row as the list draws it now
            words.isNotEmpty() && words.all { it.background != null }
        }
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        val group = ans.getJSONObject(0)
        assertEquals("g1", group.getString("id"))
        assertEquals(2, group.getJSONArray("ans").length())
        assertEquals("早上好。", group.getJSONArray("ans").getJSONObject(0).getString("translation"))
    }
}
