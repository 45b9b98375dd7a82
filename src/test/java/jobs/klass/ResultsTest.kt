/*
 * Covers what reaches the student after the teacher acts: pushed resources (status 10), the flags
 * award and float ball, and the work result with its star reward. Tests join through ClassRoom and
 * prepare server state by posting to the server directly, such as a submission or an award, before
 * or during class. They then drive the poll and read views, WebViews and players by id, by walking
 * the view tree, or by reflection on private fields. The float ball service is built by hand from
 * the intent the app sent. Each later command the app sends it is found with ballIntent and
 * delivered through startCommand. Players and WebViews are checked through their shadows' data
 * source or last URL.
 */
package jobs.klass

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.WisdomOnClassFlagsAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.mediares.WorkResourceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import com.lanvifen.wisdomclassstu.migrate.customview.ScoreDialog
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import server.SchoolServer
import testing.logIn
import testing.requests
import testing.startSchoolServer
import testing.waitUntil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Pushed resources, the class flags and float ball, the work result and the star reward. */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    private lateinit var server: SchoolServer
    private lateinit var room: ClassRoom
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startSchoolServer()
        logIn(server)
        room = ClassRoom(server)
    }

    @After
    fun tearDown() {
        room.close()
        server.stop()
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Collects every view of class cls in the tree rooted here, depth first and the root itself
     * first; used to find WebViews and lists anywhere in a page's window.
     */
    private fun <T : View> View.all(cls: Class<T>): List<T> =
        (if (cls.isInstance(this)) listOf(cls.cast(this)) else emptyList()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(cls) } else emptyList())

    /**
     * Status 10 pushes the resource named in extraInfo, and each push opens a new WorkResourceAct
     * on top of the last one.
     */
    private fun push(resource: String): WorkResourceAct {
        room.teacher("status" to "10", "extraInfo" to resource)
        return room.follow("resource $resource")
    }

    @Test
    fun pushedAudioVideoDocumentAndPictureLoadFromTheServerInTheirPages() {
        // Joins here rather than in setUp, since other tests in this class prepare state before
        // joining.
        room.join()
        val files = "http://${server.address()}/files"
        // Both media files are registered, so the player shadow can prepare them; the play
        // controls enable only after preparation.
        for (media in listOf("lesson.mp3", "lesson.mp4")) ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("$files/$media"), ShadowMediaPlayer.MediaInfo(60000, 0))
        val audio = push("5001")
        assertEquals("课文录音", audio.text(R.id.audio_res_tv_name))
        waitWithClock("the recording prepared") { audio.findViewById<View>(R.id.audio_res_pb_play).isEnabled }
        val video = push("5004")
        assertEquals("课文视频", video.text(R.id.video_res_tv_title))
        waitWithClock("the video prepared") { video.findViewById<View>(R.id.video_res_iv_ctrl_play).isEnabled }
        val document = push("5002")
        // The document page loads its file in a single WebView, and the loaded URL shows it points
        // at the server's file.
        val web = document.window.decorView.all(WebView::class.java).single()
        assertEquals("$files/lesson.png", shadowOf(web).lastLoadedUrl)
        val picture = push("5003")
        waitWithClock("the picture shown") { picture.findViewById<ImageView>(R.id.picture_res_photoview).drawable != null }
        // The error layout stays hidden when the download succeeded.
        assertEquals(View.GONE, picture.findViewById<View>(R.id.picture_res_layout_error).visibility)
        for (media in listOf("lesson.mp3", "lesson.mp4", "lesson.png")) // what the players were given is served
            // The stub files are compared byte for byte with what the server serves.
            assertArrayEquals(File("stubs/server/files/$media").readBytes(), URL("$files/$media").readBytes())
    }

    @Test
    fun theFloatBallRunsDuringClassHidesInTheBackgroundAndOpensTheFlags() {
        // Overlay permission is granted before joining, so the ball can be put on the window.
        ShadowSettings.setCanDrawOverlays(true)
        val waiting = room.join()
        // join() collected the app's start request for the ball, and the service is built from
        // that intent.
        val ballIntent = room.startedServices.first { it.component!!.className == FloatService::class.java.name }
        val ballService = Robolectric.buildService(FloatService::class.java, ballIntent).create().startCommand(0, 1)
        // floatView and attached are private fields read by reflection.
        val ball = ReflectionHelpers.getField<View>(ballService.get(), "floatView")
        assertTrue("the ball is on the window", ReflectionHelpers.getField<Boolean>(ballService.get(), "attached"))

        // The student's flags before the award, read from the shipped data, form the base of the
        // totals checked later.
        val before = flagsOf("1001")
        award("1001", "回答正确", 3) // the teacher awards three flags: the server keeps them, the poll tells the app
        // The poll carries the 3 flags, and the app forwards them to the ball as a command.
        room.teacher("recordId" to "", "flags" to "3")
        val award = ballIntent { it.getIntExtra("flags", 0) == 3 }
        room.teacher("recordId" to "")
        // The award command is delivered by hand, with start id 2.
        ballService.withIntent(award).startCommand(0, 2)

        room.background(waiting) // the student leaves the app: the ball hides
        // The app sends the ball a "pause" command, and delivering it hides the ball.
        ballService.withIntent(ballIntent { it.getStringExtra("lifecycle") == "pause" }).startCommand(0, 3)
        assertEquals(View.GONE, ball.visibility)
        room.foreground(waiting)
        // The "resume" command brings the ball back.
        ballService.withIntent(ballIntent { it.getStringExtra("lifecycle") == "resume" }).startCommand(0, 4)
        assertEquals(View.VISIBLE, ball.visibility)

        // Tapping the ball opens the flags page.
        ball.findViewById<View>(R.id.float_ball_iv_bg).performClick()
        val flags = room.follow<WisdomOnClassFlagsAct>("the flags page")
        // Worked: the total equals the shipped entries summed plus the 3 awarded, and it is
        // checked only once the class flags request has been made.
        waitUntil("flags and rank") { server.requests("index/getclassflagsinfo").isNotEmpty() && flags.text(R.id.flags_tv_total) == "${before.sum() + 3}" }
        assertEquals("8001", server.requests("index/getstuflagsinfo").single()["classbag"])
        // Running the queued main-thread work lets both lists bind their rows.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val lists = flags.window.decorView.all(RecyclerView::class.java)
        val detail = lists.first { it.id == R.id.flag_details_rv }
        val rank = lists.first { it.id == R.id.flag_rank_rv }
        // There is one more row than in the shipped data: the award.
        assertEquals(before.size + 1, detail.adapter!!.itemCount)
        // The award is the newest row, at index before.size.
        val row = detail.findViewHolderForAdapterPosition(before.size)!!.itemView
        assertEquals("回答正确", row.findViewById<TextView>(R.id.flag_details_item_tv_type).text.toString())
        assertEquals("+3", row.findViewById<TextView>(R.id.flag_details_item_tv_num).text.toString())
        // The rank lists all four students of the class.
        assertEquals(4, rank.adapter!!.itemCount)
    }

    @Test
    fun theWorkResultShowsMyAnswersAndPlaysThemAndFourStarsShowTheScoreDialog() {
        // Posted before join, so the server holds two answers for work 6106, scored 90 and 70,
        // when the result page asks.
        submit("6106", JSONArray()
            .put(JSONObject(mapOf("id" to "1", "realText" to "Good morning.", "score" to "90", "start" to "0", "duration" to "2000",
                "record_duration" to "3000", "audio" to "http://${server.address()}/files/rec1.mp3")))
            .put(JSONObject(mapOf("id" to "2", "realText" to "How are you?", "score" to "70", "start" to "2000", "duration" to "2000",
                "record_duration" to "3000", "audio" to "http://${server.address()}/files/rec2.mp3"))))
        room.join()
        room.teacher("status" to "3", "extraInfo" to "7106", "itemType" to "5", "recordId" to "r1") // the teacher picks the work up
        val rank = room.follow<NewShareRankActivity>("the work result")
        // The picked-up work 7106 opens the ranking with homework type 106.
        assertEquals(106, rank.intent.getIntExtra("hwtype", 0))
        val webs = rank.window.decorView.all(WebView::class.java)
        // One of the page's WebViews loads the rank page for work 6106; the list of loaded URLs is
        // the failure message.
        assertTrue(webs.map { shadowOf(it).lastLoadedUrl }.toString(), webs.any { shadowOf(it).lastLoadedUrl?.let { u -> "stuPadRankNew.html?" in u && u.endsWith("&id=6106") } == true })

        // Worked: (90 + 70) / 2 = 80, which the score line shows once index/jsresult has answered.
        waitUntil("my answers") { server.requests("index/jsresult").isNotEmpty() && rank.text(R.id.tv_score) == "成绩：80 分" }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val answers = rank.findViewById<ListView>(R.id.wisdom_hw_passage_lv)
        // One row per submitted answer.
        assertEquals(2, answers.adapter.count)
        val mine = "http://${server.address()}/files/rec1.mp3"
        // The first recording's 3000 ms media info is registered so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mine), ShadowMediaPlayer.MediaInfo(3000, 0))
        // Row 0 is selected first, then the play button in a freshly built row view is clicked.
        answers.performItemClick(answers.adapter.getView(0, null, answers), 0, 0)
        answers.adapter.getView(0, null, answers).findViewById<View>(R.id.hw_play_r).performClick()
        val result = rank.supportFragmentManager.fragments.first { it is com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.WisdomWorkResultFragment }
        // The fragment's player sits in mPlayUtils.mediaPlayer and is read by reflection.
        val player = ReflectionHelpers.getField<android.media.MediaPlayer>(ReflectionHelpers.getField<Any>(result, "mPlayUtils"), "mediaPlayer")
        // Playback starts only after preparation, so the clock must run.
        waitWithClock("my recording plays") { shadowOf(player).state == ShadowMediaPlayer.State.STARTED }
        // The player was given the first answer's recording.
        assertEquals(DataSource.toDataSource(mine), shadowOf(player).dataSource)

        room.teacher("status" to "4", "extraInfo" to "4", "recordId" to "r1") // stars for the work on the same record
        waitUntil("stars") { ShadowDialog.getLatestDialog() is ScoreDialog }
        val stars = ShadowDialog.getLatestDialog() as ScoreDialog
        assertTrue(stars.isShowing)
        // The 4 stars from extraInfo reach the dialog.
        assertEquals(4, ReflectionHelpers.getField<Int>(stars, "starCount"))
        // The stars are also passed to a rank page's script through a changeStars call.
        assertTrue(webs.any { shadowOf(it).lastEvaluatedJavascript?.contains("changeStars") == true })
    }

    /** Waits for the app to send the float ball a command that [matches]. */
    private fun ballIntent(matches: (android.content.Intent) -> Boolean): android.content.Intent {
        var found: android.content.Intent? = null
        waitUntil("float ball command", 10000) {
            // Drains started services in order: intents before the match, whether for the ball or
            // not, are consumed and dropped, while firstOrNull leaves the later ones queued.
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component!!.className == FloatService::class.java.name && matches(it) }
                ?.also { found = it } != null
        }
        return found!!
    }

    /** A student's flags in the shipped data, one entry a row. */
    private fun flagsOf(uid: String) = JSONObject(File("stubs/server/school-data.json").readText()).getJSONObject("class")
        .getJSONArray("flags").let { all -> (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("uid") == uid }.map { it.getInt("flags") } }

    /** The teacher's award of flags to a student (POST /teacher/flag): the server keeps it. */
    private fun award(uid: String, typename: String, flags: Int) {
        val c = URL("http://${server.address()}/teacher/flag").openConnection() as HttpURLConnection
        c.doOutput = true
        // typename is URL-encoded because it is non-ASCII text.
        c.outputStream.use { it.write("uid=$uid&flags=$flags&typename=${URLEncoder.encode(typename, "UTF-8")}".toByteArray()) }
        // The server must accept the award before the poll is driven.
        assertEquals(200, c.responseCode)
    }

    /** The student's earlier submission of a work (as the work page sends it). */
    private fun submit(rid: String, ans: JSONArray) {
        // The same uid and token as the logged-in app.
        val app = com.lanvifen.wisdomclassstu.EkwWisdomStuApp.getInstance()
        val c = URL("http://${server.address()}/wisestu/index/submit").openConnection() as HttpURLConnection
        c.doOutput = true
        // method=as, with the answers as URL-encoded JSON, as the work page submits them.
        val form = "uid=${app.uid}&token=${app.token}&rid=$rid&method=as&ans=" + URLEncoder.encode(ans.toString(), "UTF-8")
        c.outputStream.use { it.write(form.toByteArray()) }
        // A 200 means the server took the submission.
        assertEquals(200, c.responseCode)
    }
}
