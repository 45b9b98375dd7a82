/*
 * Covers the 101 word screen. The first test picks speed mode, waits for each word's score and
 * moves on with the finish button. It then checks the single submission and that
 * CourseParserActivity starts with type 101. The second test leaves the screen at once and checks
 * that its MediaPlayer has been released.
 */
package jobs.homework

import android.view.View
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadWordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity
import server.SchoolServer
import testing.requests
import testing.startSchoolServer

@RunWith(RobolectricTestRunner::class)
class ReadWordTest {
    private lateinit var server: SchoolServer

    @Before fun setUp() { server = startSchoolServer(); prepareStudent(server) }
    @After fun tearDown() { closeScreens(); server.stop() }

    @Test
    fun readsEachWordRecordsItAndSubmits() {
        val act = open(WiseReadWordActivity::class.java, workIntent(server, "7101", 101, WiseReadWordActivity::class.java))
        chooseMode(follow = false)
        pass(4000)
        assertEquals("apple", act.findViewById<TextView>(R.id.hw_word_tv).text.toString())
        assertEquals("[ˈæpl]", act.findViewById<TextView>(R.id.hw_word_phonetic_tv).text.toString())
        assertEquals("n. 苹果", act.findViewById<TextView>(R.id.hw_wordtranslation_tv).text.toString())
        val score = act.findViewById<TextView>(R.id.hw_wordscore_tv)
        passUntil("score of the first word") { score.visibility == View.VISIBLE }
        // The finish button moves to the next word and resets the score view to INVISIBLE until
        // that word is scored.
        act.findViewById<View>(R.id.hw_finish_tv).performClick()
        assertEquals("good morning", act.findViewById<TextView>(R.id.hw_word_tv).text.toString())
        assertEquals(View.INVISIBLE, score.visibility)
        passUntil("score of the second word") { score.visibility == View.VISIBLE }
        act.findViewById<View>(R.id.hw_finish_tv).performClick()
        passUntil("submission") { server.requests("index/submit").isNotEmpty() }
        val sent = server.requests("index/submit").single()
        assertEquals("6101", sent["rid"]); assertEquals("as", sent["method"])
        val ans = JSONArray(sent["ans"])
        assertEquals(2, ans.length())
        // realText of the second entry is the second word, so the entries follow the order in
        // which the words were shown.
        assertEquals("good morning", ans.getJSONObject(1).getString("realText"))
        assertTrue(ans.getJSONObject(0).getString("score").toInt() > 0)
        passUntil("result page") { shadowOf(act).peekNextStartedActivity() != null }
        val next = shadowOf(act).nextStartedActivity
        assertEquals("com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity", next.component!!.className)
        assertEquals(101, next.getIntExtra("type", 0))
    }

    /** Leaving before anything played frees the screen's player; as on a device, stop() on an idle player throws. */
    @Test
    fun leavingBeforeAnythingPlayedReleasesThePlayer() {
        val act = open(WiseReadWordActivity::class.java, workIntent(server, "7101", 101, WiseReadWordActivity::class.java))
        // mediaUtils is a private field of WisdomBaseActivity, read by reflection to reach the
        // screen's own player.
        val helper = WisdomBaseActivity::class.java.getDeclaredField("mediaUtils").apply { isAccessible = true }.get(act) as MediaUtils
        val player = shadowOf(helper.mediaPlayer)
        // ASSERT makes any call the player's current state does not allow throw instead of being
        // ignored.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)
        // closeScreens wraps each teardown in runCatching, so a throw there would be swallowed;
        // the END state checked below is what shows the player was released.
        closeScreens()
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }
}
