package jobs.klass

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.common.ImageBrowserAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.AnswerRaceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.IJKLiveAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.RandomPickAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.VLCLiveAct
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.SchoolServer
import testing.logIn
import testing.requests
import testing.startSchoolServer
import testing.teacher
import testing.waitUntil

/** J26-J29: the teacher's interactions during class (the poll's parallel work, 100 + its status). */
@RunWith(RobolectricTestRunner::class)
class InteractionsTest {
    private lateinit var server: SchoolServer
    private val room = ClassRoom()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startSchoolServer()
        logIn(server)
        room.join(poll = false)
    }

    @After
    fun tearDown() {
        room.close()
        LanManager.stop()
        server.stop()
    }

    private fun teacherDoes(status: Int, extraInfo: String = "") {
        room.settle()
        CourseSessionManager.dispatchAction(status, extraInfo, room.bag.getString("class"))
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun j26_randomPickShowsTheStudentsTheServerDrew() {
        server.teacher("parallelStatus" to "1", "parallelExtraInfo" to "4") // the whole class is drawn
        teacherDoes(101)
        val pick = room.follow<RandomPickAct>("random pick")
        assertEquals("将随机抽选4名同学", pick.text(R.id.random_pick_tv_hint))
        waitWithClock("the draw") { pick.findViewById<View>(R.id.random_pick_rv_result).visibility == View.VISIBLE }
        assertEquals("恭喜你被抽中!", pick.text(R.id.random_pick_tv_title))
        assertEquals(4, pick.findViewById<RecyclerView>(R.id.random_pick_rv_result).adapter!!.itemCount)
        assertEquals("77", server.requests("index/getlotteryres").single()["tid"])
    }

    @Test
    fun j27_answerRaceCountsDownTakesTheTapAndShowsTheServersOrder() {
        server.teacher("parallelStatus" to "2", "parallelExtraInfo" to "2")
        teacherDoes(102, "2")
        val race = room.follow<AnswerRaceAct>("answer race")
        assertEquals("只有2个名额哦", race.text(WisdomClassViewIds.answer_race_tv_quota))
        waitWithClock("race start") { race.text(WisdomClassViewIds.answer_race_tv_title) == "抢答开始" }
        race.findViewById<View>(WisdomClassViewIds.answer_race_btn_go).performClick()
        waitUntil("tap reaches the server") { server.requests("index/trytofirst").isNotEmpty() }

        server.teacher("parallelStatus" to "3", "parallelExtraInfo" to "2")
        teacherDoes(103)
        waitWithClock("race result") { race.text(WisdomClassViewIds.answer_race_tv_title) == "恭喜你抢答成功!" }
        assertEquals("(成功击败3名同学)", race.text(WisdomClassViewIds.answer_race_tv_beatNum))
        assertEquals(2, race.findViewById<RecyclerView>(WisdomClassViewIds.answer_race_rv_result).adapter!!.itemCount)
        assertNull("the race page keeps 103 itself", shadowOf(app).nextStartedActivity)
    }

    @Test
    fun j28_aPushedPictureIsShownAndTheNextPushReplacesIt() {
        val first = "http://${server.address()}/files/board1.png"
        teacherDoes(8, first)
        val browser = room.follow<ImageBrowserAct>("picture")
        assertEquals(1, browser.findViewById<ViewPager>(R.id.image_browser_vp).adapter!!.count)
        assertEquals(View.GONE, browser.findViewById<View>(R.id.image_browser_close).visibility)
        waitUntil("picture fetched") { server.requests("files/board1.png").isNotEmpty() }

        teacherDoes(8, "http://${server.address()}/files/board2.png")
        waitUntil("next picture fetched") { server.requests("files/board2.png").isNotEmpty() }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun j29_liveShareOnlineAndOnTheLanPlaysTheTeachersStream() {
        val stream = "http://${server.address()}/live/1.flv"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), ShadowMediaPlayer.MediaInfo(60000, 0))
        teacherDoes(104, stream)
        val online = room.follow<IJKLiveAct>("online live")
        waitWithClock("stream prepared") { online.findViewById<View>(R.id.live_mask_status).visibility == View.GONE }
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.live_iv_sync).visibility)
        teacherDoes(3) // anything else closes the live page and goes to the page below
        assertTrue(online.isFinishing)

        LanManager.hostAddress = "127.0.0.1"
        teacherDoes(104, stream)
        val lan = room.follow<VLCLiveAct>("LAN live")
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.lanvifen.launcher.mdm.action.EXTRA_URL_WHITE" && it.getStringExtra("url") == stream })
        assertEquals(stream, lan.intent.getStringExtra("liveUrl"))
    }
}
