/*
 * Drives a joined class end to end against the local school server. Each test logs in, joins
 * through ClassRoom, sends teacher status fields and asserts which screen, toast or dialog the app
 * shows next. The order is always teacher() followed by a wait (follow, nextIntent, heard or
 * waitUntil), because the app answers the poll later, and a screen appears only once the
 * dispatcher has run. Every test gets a fresh server and room. tearDown closes the room before
 * stopping the server, so the screens and the poll service are gone before the server they talk
 * to.
 */
package jobs.klass

import android.content.Intent
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.common.ImageBrowserAct
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWebViewAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.AnswerRaceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.RandomPickAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.UnsupportWorkAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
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
import testing.waitUntil

/** The waiting room, the poll and the dispatcher that turns each teacher action into a screen. */
@RunWith(RobolectricTestRunner::class)
class ClassSessionTest {
    private lateinit var server: SchoolServer
    private lateinit var room: ClassRoom
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A fresh server per test means requests() holds only this test's traffic.
        server = startSchoolServer()
        logIn(server)
        room = ClassRoom(server)
    }

    @After
    fun tearDown() {
        room.close()
        server.stop()
    }

    @Test
    fun theWaitingRoomPollsAndFollowsTheTeacherUntilTheClassEnds() {
        val waiting = room.join()
        assertEquals("已进入课堂", waiting.findViewById<TextView>(R.id.tv_wisdom_waiting_class_up).text)
        // The first poll happens later than join returns, so the test waits for it before reading
        // its fields.
        waitUntil("first poll") { server.requests("index/getstatus").isNotEmpty() }
        val poll = server.requests("index/getstatus").first()
        // classid, tid and classbagid come from the running class in the shipped data, the same
        // bag that joinIntent reads.
        assertEquals(listOf("3001", "77", "8001"), listOf(poll["classid"], poll["tid"], poll["classbagid"]))

        // Status 4 carries a work id and a lock flag: the read-aloud page must open and the lock
        // must be broadcast.
        room.teacher("status" to "4", "extraInfo" to "7102", "recordId" to "r1", "lockscreen" to "1")
        val work = room.follow<ReadArticleAct>("the read-aloud work", 10000)
        // The work sent as 7102 reaches the page with resource id 6102 in its json extra.
        assertEquals("6102", JSONObject(work.intent.getStringExtra("json")!!).getString("_rid"))
        // Opening the work is counted against class bag 8001 by the last index/cnt request.
        assertEquals("8001", server.requests("index/cnt").last()["bagid"])
        // ClassRoom.settle destroys finished screens, so isDestroyed shows that the waiting room
        // finished itself when the work opened.
        assertTrue("the waiting room made way for the work", waiting.isDestroyed)
        // The lock comes out as a broadcast carrying a duration of 3600.
        assertTrue("the lock reaches the launcher", shadowOf(app).broadcastIntents.any {
            it.action == "com.lanvifen.launcher.mdm.action.NAVI_BAR_INVISIBLE" && it.getIntExtra("duration", 0) == 3600 })

        // During class, Back does not leave the work; it only shows the stay-in-class toast.
        work.onBackPressed()
        assertEquals("小主，不要退出课堂哦", lastToast())

        // Status 2 ends the course: the app returns to MainActivity flagged courseEnd, and the
        // session manager stops reporting the poll as active.
        room.teacher("status" to "2", "recordId" to "r2")
        val end = room.nextIntent("course end", 10000)
        assertEquals(MainActivity::class.java.name, end.component!!.className)
        assertTrue(end.getBooleanExtra("courseEnd", false))
        assertFalse(CourseSessionManager.beaconActive)
    }

    @Test
    fun thePollDispatchesEachRecordOnceInteractionsAsHundredsAndStarsOnTheSameRecord() {
        room.join()
        // The picture URL points at the test server's files, so the browser can load it.
        val picture = "http://${server.address()}/files/photo.png"
        room.teacher("status" to "8", "extraInfo" to picture, "recordId" to "r1")
        assertEquals(ImageBrowserAct::class.java.name, room.nextIntent("picture", 10000).name())
        // The poll count so far; two more beats on the same record must not open the browser
        // again.
        val polls = server.requests("index/getstatus").size
        // poll() runs the timer task directly instead of waiting up to 3 s.
        room.poll(); room.poll()
        waitUntil("two more polls of the same record") { server.requests("index/getstatus").size >= polls + 2 }

        // This uses the same record r1 as the picture, now with parallel work 1. The dispatcher
        // skips the picture it already showed and handles only the interaction, 1 + 100 = 101.
        room.teacher("status" to "8", "extraInfo" to picture, "recordId" to "r1", "parallelStatus" to "1", "parallelExtraInfo" to "1")
        assertEquals("the same record opens nothing again: the pick (1 + 100) comes next",
            RandomPickAct::class.java.name, room.nextIntent("random pick", 10000).name())

        room.teacher("status" to "1", "recordId" to "r2") // the pick ends (100) and the class waits again
        assertEquals(WisdomWaitingAct::class.java.name, room.nextIntent("the waiting room", 10000).name())
        // Status 3 with itemType 5 picks up work 7106 and opens its result ranking.
        room.teacher("status" to "3", "extraInfo" to "7106", "recordId" to "r3", "itemType" to "5")
        val rank = room.follow<NewShareRankActivity>("picked-up work", 10000)
        // A status 4 on the same record r3 as the picked-up work is read as stars, here 5, rather
        // than as a new work.
        room.teacher("status" to "4", "extraInfo" to "5", "recordId" to "r3") // stars for the work on the same record
        waitUntil("stars", 10000) { org.robolectric.shadows.ShadowDialog.getLatestDialog() is com.lanvifen.wisdomclassstu.migrate.customview.ScoreDialog }
        // The dialog's private starCount holds the 5 sent in extraInfo.
        assertEquals(5, ReflectionHelpers.getField<Int>(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "starCount"))
        // The stars show over the ranking without closing it.
        assertFalse(rank.isFinishing)
    }

    /**
     * This throws on an implicit intent; every intent checked here names its screen.
     */
    private fun Intent.name() = component!!.className

    /** Waits until the poll has handed [status] to the class pages. */
    private fun heard(status: Int) = waitUntil("status $status dispatched") { CourseSessionManager.lastEventType == status }

    @Test
    fun theDispatcherIgnoresTheQuietStatusesAndSendsTheOthersToTheirScreens() {
        room.join()
        // Statuses -2, -1 and 9 are handled without a screen, so heard() is the only sign each was
        // dispatched, and each is awaited before the next is sent.
        for (quiet in listOf(-2, -1, 9)) {
            room.teacher("status" to "$quiet")
            heard(quiet)
        }
        // The unknown status 77 opens nothing and shows an upgrade toast naming the status.
        room.teacher("status" to "77")
        heard(77)
        assertEquals("未找到对应页面（77）， 请升级 APP", lastToast())
        assertNull(shadowOf(app).nextStartedActivity)

        // Parallel status 2 alone, with no main status, starts the answer race with 3 as its
        // extra.
        room.teacher("parallelStatus" to "2", "parallelExtraInfo" to "3")
        val race = room.follow<AnswerRaceAct>("answer race")
        room.teacher("status" to "9") // the interaction ends (100): its page closes, nothing opens
        heard(9)
        // Status 9 finishes the race page, and no new screen is started.
        assertTrue(race.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        // The device ABIs are saved so the finally block can restore them; Build fields are static
        // and would otherwise stay changed for later tests.
        val abis = android.os.Build.SUPPORTED_ABIS
        // With only "mips" listed, the live share must fall back to the unsupported page.
        ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", arrayOf("mips"))
        try {
            room.teacher("parallelStatus" to "4", "parallelExtraInfo" to "rtsp://live/1")
            assertEquals(UnsupportWorkAct::class.java.name, room.nextIntent("live share on a device without a player").name())
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build::class.java, "SUPPORTED_ABIS", abis)
        }

        room.teacher("status" to "3", "extraInfo" to "7500") // a web work: the unsupported page closes, the waiting room opens it
        val web = room.nextIntent("web work")
        assertEquals(WisdomWebViewAct::class.java.name, web.name())
        // The web work sent as 7500 arrives with resource id 6500 in its result extra.
        assertEquals("6500", JSONObject(web.getStringExtra("result")!!).getString("_rid"))
    }
}
