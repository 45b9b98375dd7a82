/*
 * Drives the school search screen under Robolectric against a local SchoolServer that is started
 * before each test and stopped after it. Each test opens SearchSchoolAct with open(), types into
 * the search field with type, and then waits with settle. settle moves the paused main looper in
 * 20 ms steps while the server answers on its own threads. Assertions compare the requests
 * recorded for area/searchschool with the result and history lists, so the order of typing,
 * settling and checking matters. The second test destroys one activity and opens another to show
 * that the history outlives the screen.
 */
package jobs.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.act.login.SearchSchoolAct
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import server.SchoolServer
import testing.*
import java.time.Duration

/** Search a school by name, page through the results, keep and clear the search history. */
@RunWith(RobolectricTestRunner::class)
class SearchSchoolTest {
    /**
     * Assigned in start before each test and stopped in stop; as a lateinit it throws if read
     * before start runs.
     */
    private lateinit var server: SchoolServer

    @Before fun start() {
        server = startSchoolServer()
        ShadowChoreographer.setPaused(true) // the searching icon spins for ever: frames run only as the clock moves
    }

    /** waitUntil for this screen: the clock moves a frame at a time, so layout and the network answers go on. */
    private fun settle(what: String, condition: () -> Boolean) {
        // The deadline is wall-clock time, not the looper clock, which moves only through idleFor,
        // so 8 s bounds the real wait for the server.
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            // Moves the simulated clock 20 ms, which runs the frames and posted callbacks due in
            // that window, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // Gives the server and network threads real time to answer, since idleFor moves only
            // the simulated clock.
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
    @After fun stop() = server.stop()

    /** The intent LocateAreaActivity's search button builds. */
    private fun open() = Robolectric.buildActivity(SearchSchoolAct::class.java,
        Intent(RuntimeEnvironment.getApplication(), SearchSchoolAct::class.java)).setup()

    /**
     * setText passes through the field's input filters and fires its text watchers, so each call
     * can start a search or clear the key.
     */
    private fun SearchSchoolAct.type(text: String) = findViewById<EditText>(R.id.login_search_et_search).setText(text)
    private val SearchSchoolAct.results get() = findViewById<RecyclerView>(R.id.login_search_rv_result)
    private val SearchSchoolAct.history get() = findViewById<RecyclerView>(R.id.login_search_rv_history)
    /**
     * The hint label is how the tests tell the history mode of the screen from the results mode.
     */
    private fun SearchSchoolAct.hint() = findViewById<TextView>(R.id.login_search_tv_hint).text.toString()

    /** The student's upward drag at the end of the list: the refresh layout asks for the next page. */
    private fun SearchSchoolAct.dragUp() {
        // Without a measure and layout the view has zero size and the touch coordinates below
        // would fall outside it.
        val layout = findViewById<View>(R.id.login_search_srf_result)
        val spec = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        layout.measure(spec, spec); layout.layout(0, 0, 1920, 1920)
        val t = SystemClock.uptimeMillis()
        // All three events share downTime t: a press at y 1500, a move to y 300 in 50 ms (a 1200
        // px upward drag), then a release at the same point.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 1500f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500f, 300f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500f, 300f, 0))
    }

    @Test
    fun searchHighlightsPagesAndTheChosenSchoolGoesBackToLogin() {
        val search = open().get()
        search.type("实验")
        settle("results") { search.hint() == "搜索结果" }
        // Only key and page are compared, so any other parameters the request carries do not
        // affect the test; a new key asks for page 1.
        assertEquals(mapOf("key" to "实验", "page" to "1"), server.requests("area/searchschool").last().filterKeys { it == "key" || it == "page" })
        assertEquals(3, search.results.adapter!!.itemCount)
        val title = search.results.row(0).findViewById<TextView>(R.id.search_result_tv_title).text as Spanned
        // single() fails on zero or several spans, so exactly one coloured span must cover the
        // matched key.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("实验", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())

        search.type("徐汇")
        // This key gives 15 rows on page 1 and one more on page 2 (16), and a further drag sends
        // nothing, which marks the last page.
        settle("first page") { search.hint() == "搜索结果" && search.results.adapter!!.itemCount == 15 }
        search.dragUp()
        settle("second page") { search.results.adapter!!.itemCount == 16 }
        assertEquals(mapOf("key" to "徐汇", "page" to "2"), server.requests("area/searchschool").last().filterKeys { it == "key" || it == "page" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the load-more finishes after 200 ms
        // Snapshot of the request count, taken after the load-more has ended so the next drag's
        // effect alone is measured.
        val asked = server.requests("area/searchschool").size
        search.dragUp() // the last page is in: no further request
        // A real sleep and then a 20 ms idle let any request the drag might send reach the server
        // before the count is compared.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals(asked, server.requests("area/searchschool").size)

        // Index 15 is the only row from page 2.
        val row = search.results.row(15)
        assertEquals("(上海市-上海市-徐汇区)", row.findViewById<TextView>(R.id.search_result_tv_addr).text.toString())
        row.performClick()
        val back = shadowOf(search).nextStartedActivity
        assertEquals(LoginMainAct::class.java.name, back.component!!.className)
        // The extra is the row's address without its parentheses.
        assertEquals("上海市-上海市-徐汇区", back.getStringExtra("areaName"))
        assertEquals("310104", back.getStringExtra("countyId"))
        assertTrue(back.getStringExtra("schoolName")!!.startsWith("徐汇"))
    }

    @Test
    fun emptyOrSpacedKeysAreNotSearchedNotFoundOffersTheAreaPickerAndHistoryIsKeptAndCleared() {
        // The controller is kept so this instance can be paused, stopped and destroyed before the
        // second one opens.
        val controller = open()
        val search = controller.get()
        search.type("a b") // spaces are refused by the input filter
        search.type("")
        assertEquals("", search.findViewById<EditText>(R.id.login_search_et_search).text.toString())
        assertEquals("搜索历史", search.hint())
        // Neither the spaced key nor the empty key reached the server, and the screen stays in
        // history mode.
        assertTrue(server.requests("area/searchschool").isEmpty())

        search.type("实验")
        settle("results") { search.hint() == "搜索结果" }
        search.type("不存在的学校")
        settle("not found") { search.findViewById<View>(R.id.login_search_layout_default).visibility == View.VISIBLE }
        val pick = search.findViewById<TextView>(R.id.login_default_btn)
        assertEquals("点击选择", pick.text.toString())
        search.type("")
        // The two entries are the two keys searched above.
        assertEquals(2, search.history.adapter!!.itemCount)
        assertEquals(View.VISIBLE, search.history.visibility)
        controller.pause().stop().destroy()

        val again = open()
        val reopened = again.get()
        assertEquals(2, reopened.history.adapter!!.itemCount)
        reopened.history.row(0).findViewById<View>(R.id.search_school_history_iv_delete).performClick() // the older entry
        assertEquals(1, reopened.history.adapter!!.itemCount)
        // The remaining entry is the not-found key, and clicking it searches that key again, as
        // the last request's key shows.
        reopened.history.row(0).performClick() // the remaining entry is searched again
        settle("not found") { reopened.findViewById<View>(R.id.login_default_btn).visibility == View.VISIBLE }
        assertEquals("不存在的学校", server.requests("area/searchschool").last()["key"])
        reopened.findViewById<View>(R.id.login_default_btn).performClick()
        // The not-found button ends this screen with RESULT_OK instead of starting another.
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).resultCode)
        assertTrue(reopened.isFinishing)
    }
}
