/*
 * Tests the course history tab of MainActivity, opened by a deep link, against a local
 * SchoolServer after logIn. The first test waits for page 1, drags the refresh layout until the
 * toast saying there is no more history appears, then follows a row to HistoryDetailAct and a work
 * to NewShareRankActivity, checking the ids passed along. The second test logs in as a student
 * without history, then stops the server to see the network-failure hint. It starts a new server
 * afterwards so the After step still has one to stop.
 */
package jobs.main

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.history.HistoryDetailAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.*

/** The course history list (paged, refresh and load more, "no data") and its detail screen. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    // The second test reassigns this server after stopping the first one.
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer() }
    @After fun stop() = server.stop()

    private fun historyTab(): MainActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ekwwise_stu://main?from=launcher&target=history"))
        return Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
    }

    /** Drags the list's refresh layout up by a finger, as the student pulls for more. */
    private fun pullUp(view: View) {
        val t = SystemClock.uptimeMillis()
        // A mid-width drag from 90% to 10% of the view's height over 50 ms, with no sleeps between
        // the events.
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.height * 0.9f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, view.height * 0.1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, view.height * 0.1f, 0))
    }

    @Test
    fun listPagesAndRowOpensDetailWhoseWorkOpensItsResult() {
        logIn(server)
        val main = historyTab()
        val list = main.findViewById<RecyclerView>(R.id.history_rv_list)
        // Both counts must equal 1: the adapter holds the row and the list has laid it out as a
        // child.
        waitUntil("history rows") { list.adapter?.itemCount == 1 && list.childCount == 1 }
        waitUntil("both first loads") { server.requests("index/endclassbag").size == 2 } // initActivity's and the auto refresh's
        // This view from the first page is reused for the click further down.
        val row = list.getChildAt(0)
        assertEquals("英语 · Unit 3 口语课", row.findViewById<TextView>(R.id.history_item_tv_title).text.toString())

        waitUntil("page 2") {
            if (server.requests("index/endclassbag").size < 3) { // a pull while the auto refresh's answer is still out is ignored
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)) // the refresh ends
                pullUp(main.findViewById(R.id.srl_history_refresh))
            }
            // waitUntil repeats this block, so the pull is retried until a third request is
            // recorded and the end-of-list toast shows.
            latestToast() == "没有更多历史记录啦"
        }
        // Page 1 twice for the two first loads, then page 2 for the single load-more.
        assertEquals(listOf("1", "1", "2"), server.requests("index/endclassbag").map { it["page"] })

        row.findViewById<View>(R.id.history_item_layout_root).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(HistoryDetailAct::class.java.name, open.component!!.className)
        assertEquals("9001", open.getStringExtra("courseId"))

        val detail = Robolectric.buildActivity(HistoryDetailAct::class.java, open).setup().get()
        val works = detail.findViewById<RecyclerView>(R.id.history_detail_rv)
        waitUntil("works") { (works.adapter?.itemCount ?: 0) > 0 && works.childCount > 0 }
        // Exactly one detail request, carrying the course id passed in the intent.
        assertEquals("9001", server.requests("index/stuhisres").single()["id"])
        assertEquals("朗读课文", works.getChildAt(0).findViewById<TextView>(R.id.history_detail_item_title).text.toString())
        works.getChildAt(0).findViewById<View>(R.id.history_detail_root).performClick()
        val result = shadowOf(detail).nextStartedActivity
        assertEquals(NewShareRankActivity::class.java.name, result.component!!.className)
        assertEquals("6102", result.getStringExtra("rid"))
        assertTrue(result.getBooleanExtra("isHis", false))
    }

    @Test
    fun aStudentWithoutHistorySeesNoDataAndAFailedLoadSaysNetwork() {
        logIn(server, "student03")
        val main = historyTab()
        val hint = main.findViewById<TextView>(R.id.default_hint_tv)
        waitUntil("no data") { hint.visibility == View.VISIBLE && hint.text.toString() == "暂无课程历史" }

        server.stop()
        val again = historyTab()
        val hint2 = again.findViewById<TextView>(R.id.default_hint_tv)
        waitUntil("net error") { hint2.visibility == View.VISIBLE && hint2.text.toString() == "网络连接失败，请检查网络设置" }
        // The replacement server gives stop in the After step a running server.
        server = startSchoolServer()
    }
}
