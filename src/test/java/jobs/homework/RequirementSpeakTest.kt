/*
 * Drives the 117 requirement-and-example screen. The student moves word tiles from the lower grid
 * into the upper one, and a tile picked out of order is refused. Once the sentence is complete,
 * the screen shows it for reading, records, scores and submits it. The first answer in the
 * submission must carry the assembled sentence as realText.
 */
package jobs.homework

import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.WiseRequirementAndExampleSpeakAct
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestionItem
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
class RequirementSpeakTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    /**
     * Finds a tile's adapter position by its text; first throws if no tile has that word.
     */
    private fun tile(grid: GridView, word: String): Int =
        (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as HwSpeakQuestionItem).text == word }

    private fun pick(grid: GridView, pos: Int) {
        // The view at child index pos is passed as though child and adapter positions matched,
        // which holds while every tile is on screen; 400 ms of app time then let the grids update.
        grid.performItemClick(grid.getChildAt(pos), pos, pos.toLong())
        pass(400)
    }

    @Test
    fun placesTheWordTilesInOrderThenReadsTheSentenceAndSubmits() {
        val act = open(WiseRequirementAndExampleSpeakAct::class.java, workIntent(server, "7117", 117, WiseRequirementAndExampleSpeakAct::class.java))
        pass(500)
        assertEquals("Example: I am sad.", act.findViewById<TextView>(R.id.hw_example_sentence_tv).text.toString())
        val target = act.findViewById<GridView>(R.id.column_edit_up_gv)
        val tiles = act.findViewById<GridView>(R.id.column_edit_down_gv)
        pick(tiles, tile(tiles, "happy")) // wrong order: refused
        // The refused tile leaves slot 0 unmarked.
        assertFalse((target.adapter.getItem(0) as HwSpeakQuestionItem).isTrue)
        for (w in listOf("I", "am", "happy")) pick(tiles, tile(tiles, w))
        assertTrue((0 until 3).all { (target.adapter.getItem(it) as HwSpeakQuestionItem).isTrue })
        // 3.5 s of app time pass before the record area is expected to show.
        pass(3500)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.do_record_ll).visibility)
        assertEquals("I am happy", act.findViewById<TextView>(R.id.hw_text_content_tv).text.toString())
        val score = act.findViewById<TextView>(R.id.hw_text_score_tv)
        passUntil("score") { score.visibility == View.VISIBLE }
        passUntil("submission", 30000) { server.requests("index/submit").isNotEmpty() }
        val ans = JSONArray(server.requests("index/submit").single()["ans"])
        assertEquals("I am happy", ans.getJSONObject(0).getString("realText"))
        assertTrue(ans.getJSONObject(0).getString("score").toInt() > 0)
    }
}
