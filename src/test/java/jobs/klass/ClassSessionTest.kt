package jobs.klass

import android.content.Intent
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.common.ImageBrowserAct
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWebViewAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.AnswerRaceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.IJKLiveAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.RandomPickAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.UnsupportWorkAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.VLCLiveAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.mediares.WorkResourceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.SchoolServer
import testing.logIn
import testing.requests
import testing.startSchoolServer
import testing.teacher
import testing.waitUntil

/** J25: the waiting room, the poll and the dispatcher that turns each teacher action into a screen. */
@RunWith(RobolectricTestRunner::class)
class ClassSessionTest {
    private lateinit var server: SchoolServer
    private val room = ClassRoom()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startSchoolServer()
        logIn(server)
    }

    @After
    fun tearDown() {
        room.close()
        server.stop()
    }

    @Test
    fun j25_theWaitingRoomPollsAndFollowsTheTeacherUntilTheClassEnds() {
        val waiting = room.join()
        assertEquals("已进入课堂", waiting.findViewById<TextView>(R.id.tv_wisdom_waiting_class_up).text)
        waitUntil("first poll") { server.requests("index/getstatus").isNotEmpty() }
        val poll = server.requests("index/getstatus").first()
        assertEquals(listOf("3001", "77", "8001"), listOf(poll["classid"], poll["tid"], poll["classbagid"]))

        server.teacher("status" to "4", "extraInfo" to "7102", "recordId" to "r1", "lockscreen" to "1")
        val work = room.nextIntent("the read-aloud work", 10000)
        assertEquals(ReadArticleAct::class.java.name, work.component!!.className)
        assertEquals("6102", JSONObject(work.getStringExtra("json")!!).getString("_rid"))
        assertEquals("8001", server.requests("index/cnt").last()["bagid"])
        assertTrue("the lock reaches the launcher", shadowOf(app).broadcastIntents.any {
            it.action == "com.lanvifen.launcher.mdm.action.NAVI_BAR_INVISIBLE" && it.getIntExtra("duration", 0) == 3600 })

        waiting.onBackPressed()
        assertEquals("小主，不要退出课堂哦", lastToast())

        server.teacher("status" to "2", "recordId" to "r2")
        val end = room.nextIntent("course end", 10000)
        assertEquals(MainActivity::class.java.name, end.component!!.className)
        assertTrue(end.getBooleanExtra("courseEnd", false))
        assertFalse(CourseSessionManager.beaconActive)
    }

    @Test
    fun thePollDispatchesEachRecordOnceInteractionsAsHundredsAndStarsOnTheSameRecord() {
        room.join()
        server.teacher("status" to "8", "extraInfo" to "http://img/1.png", "recordId" to "r1")
        assertEquals(ImageBrowserAct::class.java.name, room.nextIntent("picture", 10000).name())
        val polls = server.requests("index/getstatus").size
        waitUntil("two more polls", 10000) { server.requests("index/getstatus").size >= polls + 2 }
        assertNull("the same record opens nothing again", shadowOf(app).nextStartedActivity)

        server.teacher("status" to "8", "extraInfo" to "http://img/1.png", "recordId" to "r1", "parallelStatus" to "1", "parallelExtraInfo" to "1")
        assertEquals(RandomPickAct::class.java.name, room.nextIntent("random pick (1 + 100)", 10000).name())

        server.teacher("status" to "3", "extraInfo" to "7106", "recordId" to "r2", "itemType" to "5")
        val rank = room.open<NewShareRankActivity>(room.nextIntent("picked-up work", 10000))
        server.teacher("status" to "4", "extraInfo" to "5", "recordId" to "r2") // stars for the work on the same record
        waitUntil("stars", 10000) { org.robolectric.shadows.ShadowDialog.getLatestDialog() is com.lanvifen.wisdomclassstu.migrate.customview.ScoreDialog }
        assertEquals(5, ReflectionHelpers.getField<Int>(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "starCount"))
        assertFalse(rank.isFinishing)
    }

    /** Hands one status to the session as the poll does and returns the screen it opens (null: none). */
    private fun dispatch(status: Int, extraInfo: String = "", screen: Boolean = true): Intent? {
        room.open<WisdomWaitingAct>(Intent(app, WisdomWaitingAct::class.java)) // the page on top, as openWaitingPage opens it
        CourseSessionManager.dispatchAction(status, extraInfo, room.bag.getString("id"))
        if (!screen) {
            waitUntil { true }
            return shadowOf(app).nextStartedActivity
        }
        return room.nextIntent("screen for status $status")
    }

    private fun Intent.name() = component!!.className

    @Test
    fun theDispatcherSendsEachStatusAndWorkTypeToItsScreen() {
        room.join(poll = false)
        shadowOf(app).clearNextStartedActivities()

        assertEquals(arrayListOf("http://img/1.png"), dispatch(8, "http://img/1.png")!!.getStringArrayListExtra("imageUrls"))
        assertEquals(ImageBrowserAct::class.java.name, dispatch(8, "x")!!.name())

        server.teacher("parallelStatus" to "1", "parallelExtraInfo" to "2")
        val pick = dispatch(101)!!
        assertEquals(RandomPickAct::class.java.name, pick.name())
        assertEquals(2, JSONArray(pick.getStringExtra("cntdata")).length())

        val race = dispatch(102, "3")!!
        assertEquals(AnswerRaceAct::class.java.name, race.name())
        assertEquals(3, race.getIntExtra("quota", 0))
        val raceEnd = dispatch(103)!!
        assertEquals(AnswerRaceAct::class.java.name, raceEnd.name())
        assertTrue(raceEnd.getBooleanExtra("isFinished", false))

        assertEquals(IJKLiveAct::class.java.name, dispatch(104, "rtmp://live/1")!!.name())
        LanManager.hostAddress = "127.0.0.1"
        assertEquals(VLCLiveAct::class.java.name, dispatch(104, "rtsp://live/1")!!.name())
        LanManager.stop()
        val abis = android.os.Build.SUPPORTED_ABIS
        ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", arrayOf("mips"))
        try {
            assertEquals(UnsupportWorkAct::class.java.name, dispatch(104, "rtsp://live/1")!!.name())
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", abis)
        }

        server.teacher("status" to "4", "extraInfo" to "7102")
        assertEquals(ReadArticleAct::class.java.name, dispatch(4)!!.name())
        server.teacher("status" to "4", "extraInfo" to "7500")
        val web = dispatch(3)!!
        assertEquals(WisdomWebViewAct::class.java.name, web.name())
        assertEquals("6500", JSONObject(web.getStringExtra("result")!!).getString("_rid"))
        server.teacher("status" to "3", "extraInfo" to "7102", "itemType" to "5")
        val picked = dispatch(3)!!
        assertEquals(NewShareRankActivity::class.java.name, picked.name())
        assertEquals(listOf("6102", 102), listOf(picked.getStringExtra("rid"), picked.getIntExtra("hwtype", 0)))
        server.teacher("status" to "10", "extraInfo" to "5001")
        val res = dispatch(10)!!
        assertEquals(WorkResourceAct::class.java.name, res.name())
        assertEquals(listOf("课文录音", 1), listOf(res.getStringExtra("name"), res.getIntExtra("type", 0)))

        assertEquals(WisdomWaitingAct::class.java.name, dispatch(1)!!.name())
        for (quiet in listOf(-2, -1, 9, 100)) assertNull(dispatch(quiet, screen = false))
        assertNull(dispatch(77, screen = false))
        assertEquals("未找到对应页面（77）， 请升级 APP", lastToast())
    }
}
