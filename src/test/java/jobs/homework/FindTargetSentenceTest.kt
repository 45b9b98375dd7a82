/*
 * Runs the find-the-true-sentences homework end to end. One wrong pick is marked as done but not
 * right and leaves the counter at 0. Picking every true sentence raises the counter to 2. After a
 * pause the reading step appears, and the screen submits. The submission's first group, g1, must
 * list the read sentences x1 and x3, each marked right with a positive score.
 */
package jobs.homework

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.WiseFindTargetSentenceActivity
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListTextBean
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class FindTargetSentenceTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() {  server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    @Test
    fun picksTheTrueSentencesMarksWrongPicksThenReadsAndSubmits() {
        val act = open(WiseFindTargetSentenceActivity::class.java, workIntent(server, "7116", 116, WiseFindTargetSentenceActivity::class.java))
        pass(500)
        val find = act.findViewById<ListView>(R.id.find_lv)
        // The beans are read from the adapter, not from row views, so their flags can be checked
        // after each click.
        val rows = (0 until find.adapter.count).map { find.adapter.getItem(it) as HwFindListTextBean }
        val wrong = rows.indexOfFirst { it.is_true == "0" }
        // The click passes a null view and id 0; only the position selects the row.
        find.performItemClick(null, wrong, 0)
        // A wrong pick is recorded as done and not right, and the found counter stays at "0".
        assertTrue(rows[wrong].isIs_do); assertFalse(rows[wrong].isRight)
        assertEquals("0", act.findViewById<TextView>(R.id.tv_find_num).text.toString())
        // Clicks every row with is_true "1"; the counter then reads "2", so this data has two true
        // sentences.
        rows.indices.filter { rows[it].is_true == "1" }.forEach { find.performItemClick(null, it, 0) }
        assertEquals("2", act.findViewById<TextView>(R.id.tv_find_num).text.toString())
        pass(3500)
        // After the 3500 pause the reading section is visible, so the screen has moved from
        // finding to reading.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.third_record_ll).visibility)
        passUntil("submission", 60000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        val group = ans.getJSONObject(0)
        assertEquals("g1", group.getString("id"))
        val read = group.getJSONArray("ans")
        // The read answers are listed in the order x1, x3, matching the two true sentences.
        assertEquals(listOf("x1", "x3"), (0 until read.length()).map { read.getJSONObject(it).getString("id") })
        assertTrue((0 until read.length()).all { read.getJSONObject(it).getBoolean("right") && read.getJSONObject(it).getString("score").toInt() > 0 })
    }
}
