/*
 * Each test starts in a joined class, sends a teacher interaction through the poll, and checks the
 * page the app opens and what it shows or asks of the server. waitWithClock is used where the page
 * depends on timers or delayed posts: the draw, the race countdown, image loading and stream
 * preparation. waitUntil is used where only a server request or a flag is awaited. Pictures are
 * compared by the colour of their first pixel against the stub files. Streams are faked by
 * registering media info with the media player shadow. tearDown stops LanManager, because the live
 * test switches the app into LAN mode.
 */
package jobs.klass

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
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
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import testing.waitUntil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** The teacher's interactions during class (the poll's parallel work, 100 + its status). */
@RunWith(RobolectricTestRunner::class)
class InteractionsTest {
    private lateinit var server: SchoolServer
    private lateinit var room: ClassRoom
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startSchoolServer()
        logIn(server)
        room = ClassRoom(server)
        // Every test here starts inside the class, so setUp joins and the poll service is already
        // running.
        room.join()
    }

    @After
    fun tearDown() {
        room.close()
        // LanManager is stopped every time, since the live test leaves LAN detection running.
        LanManager.stop()
        server.stop()
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The pick as the server answers it to any student's request (index/getlotteryres): the winners' names. */
    private fun drawAsked(): List<String> {
        // The same logged-in student whose uid and token the app itself uses.
        val me = EkwWisdomStuApp.getInstance()
        val c = URL("http://${server.address()}/wisestu/index/getlotteryres").openConnection() as HttpURLConnection
        c.doOutput = true
        // The form mirrors the app's request: class 3001 and teacher 77 from the shipped class.
        c.outputStream.use { it.write("uid=${me.uid}&token=${me.token}&classid=3001&tid=77".toByteArray()) }
        val result = JSONObject(c.inputStream.bufferedReader().readText()).getJSONObject("data").getJSONArray("result")
        return (0 until result.length()).map { result.getJSONObject(it).getString("name") }
    }

    @Test
    fun randomPickShowsTheWinnersOfTheTeachersOneDraw() {
        room.teacher("parallelStatus" to "1", "parallelExtraInfo" to "2") // two of the class's four
        val pick = room.follow<RandomPickAct>("random pick")
        // The hint states the count 2 taken from parallelExtraInfo.
        assertEquals("将随机抽选2名同学", pick.text(R.id.random_pick_tv_hint))
        val rows = pick.findViewById<RecyclerView>(R.id.random_pick_rv_result)
        // The rows appear only after the draw request returns, which needs the app's clock to run.
        waitWithClock("the draw") { rows.visibility == View.VISIBLE }
        // An explicit measure and layout makes the RecyclerView bind its rows before they are
        // counted through childCount.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        val winners = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(WisdomClassViewIds.random_pick_item_tv_name).text.toString() }
        assertEquals(2, winners.size)
        // The title depends on whether the logged-in student is among the winners, so the expected
        // text is chosen from the drawn names.
        assertEquals(if ("李明" in winners) "恭喜你被抽中!" else "很遗憾你没被抽中~", pick.text(R.id.random_pick_tv_title))
        // The page asked for the draw exactly once, for teacher 77.
        assertEquals("77", server.requests("index/getlotteryres").single()["tid"])
        // Three further requests must return the same two names: the server draws once per pick
        // and replays that draw.
        assertEquals("every request of this pick gets its one draw", List(3) { winners }, List(3) { drawAsked() })
    }

    @Test
    fun answerRaceCountsDownTakesTheTapAndShowsTheServersOrder() {
        room.teacher("parallelStatus" to "2", "parallelExtraInfo" to "2")
        val race = room.follow<AnswerRaceAct>("answer race")
        // The quota text names the 2 places from parallelExtraInfo.
        assertEquals("只有2个名额哦", race.text(WisdomClassViewIds.answer_race_tv_quota))
        // The tap counts only after the countdown has reached the start title.
        waitWithClock("race start") { race.text(WisdomClassViewIds.answer_race_tv_title) == "抢答开始" }
        race.findViewById<View>(WisdomClassViewIds.answer_race_btn_go).performClick()
        waitUntil("tap reaches the server") { server.requests("index/trytofirst").isNotEmpty() }

        // Parallel status 3 ends the race (event 103) and carries its result.
        room.teacher("parallelStatus" to "3", "parallelExtraInfo" to "2")
        waitWithClock("race result") { race.text(WisdomClassViewIds.answer_race_tv_title) == "恭喜你抢答成功!" }
        // The beat count of 3 and the two result rows come from the server's reply.
        assertEquals("(成功击败3名同学)", race.text(WisdomClassViewIds.answer_race_tv_beatNum))
        assertEquals(2, race.findViewById<RecyclerView>(WisdomClassViewIds.answer_race_rv_result).adapter!!.itemCount)
        assertNull("the race page keeps 103 itself", shadowOf(app).nextStartedActivity)
    }

    /** The colour of a picture the server serves, read from its file. */
    private fun served(name: String) = ImageIO.read(File("stubs/server/files/$name")).getRGB(0, 0)

    /** The colour of the picture the browser's page shows (none while it loads or when it failed). */
    private fun shown(browser: ImageBrowserAct) = ((browser.findViewById<ViewPager>(R.id.image_browser_vp).getChildAt(0)
        as ImageView).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)

    @Test
    fun aPushedPictureIsShownAndTheNextPushReplacesIt() {
        // Precondition: the two stub pictures differ at pixel (0,0), otherwise the colour check
        // could not tell the second push from the first.
        assertNotEquals(served("photo.png"), served("lesson.png"))
        room.teacher("status" to "8", "extraInfo" to "http://${server.address()}/files/photo.png")
        val browser = room.follow<ImageBrowserAct>("picture")
        // A pushed picture is a single page with its close button hidden.
        assertEquals(1, browser.findViewById<ViewPager>(R.id.image_browser_vp).adapter!!.count)
        assertEquals(View.GONE, browser.findViewById<View>(R.id.image_browser_close).visibility)
        // The image loads over HTTP, so the clock runs until the page shows the photo's colour.
        waitWithClock("the picture shown") { shown(browser) == served("photo.png") }

        // A second status 8 while the browser is open swaps its picture in place.
        room.teacher("status" to "8", "extraInfo" to "http://${server.address()}/files/lesson.png")
        waitWithClock("the next picture shown") { shown(browser) == served("lesson.png") }
        // No second browser was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aPushReplacesTheImagesAWorkOpenedInTheBrowser() {
        val files = "http://${server.address()}/files/"
        // Three pages, as a work would open them; position 2 selects the last.
        val works = arrayListOf(files + "lesson.png", files + "lesson.png", files + "lesson.png")
        val browser = room.open<ImageBrowserAct>(android.content.Intent(app, ImageBrowserAct::class.java) // as HwTextUtils.openImageBrowser builds it
            .putExtra("position", 2).putExtra("imageUrls", works).putExtra("type", 1))
        // The push arrives while the work's browser is showing.
        room.teacher("status" to "8", "extraInfo" to files + "photo.png")
        waitWithClock("the pushed picture shown") { shown(browser) == served("photo.png") }
        // The pushed picture replaces all three pages, leaving one.
        assertEquals(1, browser.findViewById<ViewPager>(R.id.image_browser_vp).adapter!!.count)
    }

    @Test
    fun liveShareOnlineAndOnTheLanPlaysTheTeachersStream() {
        val stream = "http://${server.address()}/live/1.flv"
        // A 60 s media info is registered for the stream URL, so the media player shadow has
        // something to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), ShadowMediaPlayer.MediaInfo(60000, 0))
        // Parallel status 4 is a live share; online it opens IJKLiveAct.
        room.teacher("parallelStatus" to "4", "parallelExtraInfo" to stream)
        val online = room.follow<IJKLiveAct>("online live")
        // The status mask hides once the stream is prepared.
        waitWithClock("stream prepared") { online.findViewById<View>(R.id.live_mask_status).visibility == View.GONE }
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.live_iv_sync).visibility)
        room.teacher("recordId" to "") // the teacher stops sharing (100): the live page closes
        waitUntil("live page closed") { online.isFinishing }

        LanManager.startDetect() // as the LAN search page does: the teacher's discovery datagram gives the LAN server
        // The server's announce is repeated on each check until the app has picked up a datagram
        // and switched to LAN mode.
        waitUntil("the LAN server found") { server.announce(); LanManager.isLanMode }
        // The same share in LAN mode opens VLCLiveAct instead.
        room.teacher("parallelStatus" to "4", "parallelExtraInfo" to stream)
        val lan = room.follow<VLCLiveAct>("LAN live")
        // The stream URL is whitelisted through a broadcast carrying it as the url extra.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.lanvifen.launcher.mdm.action.EXTRA_URL_WHITE" && it.getStringExtra("url") == stream })
        // The page plays the same URL the teacher shared.
        assertEquals(stream, lan.intent.getStringExtra("liveUrl"))
    }
}
