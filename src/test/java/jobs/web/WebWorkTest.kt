/*
 * Runs the student's web work screen under Robolectric against a SchoolServer started for each
 * test, with the student logged in. Every activity is built through open, which records its
 * controller in screens so stop can tear them down newest first. The class flow builds
 * BeaconService by hand from the intent that the waiting screen asked to start, and the teacher's
 * status set on the server drives the screens from there. The tests play the page's side by
 * calling the EkwJsInterface registered as "jscomm" directly, and they read back the last
 * JavaScript that the app evaluated on the WebView.
 */
package jobs.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.FrameLayout
import com.lanvifen.ekwplugins.jsbridge.x5.EkwJsInterface
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWebViewAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import com.lanvifen.wisdomclassstu.manager.BeaconService
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.migrate.camera.CameraActivity
import com.lanvifen.wisdomclassstu.migrate.customview.ScoreDialog
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import server.SchoolServer
import testing.*

/** The web work page in a running class: bridge both ways, confirm and submit, photo, stars. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JpegCamera::class])
class WebWorkTest {
    private lateinit var server: SchoolServer
    private val app get() = RuntimeEnvironment.getApplication()
    // Each activity controller built by open, in build order, so stop can destroy them in reverse.
    private val screens = mutableListOf<ActivityController<*>>()
    // Stays null unless workPageInClass ran; it is destroyed before the activities.
    private var beacon: ServiceController<BeaconService>? = null

    // LoadingDialog spins forever from its creation: frames run only when the clock is moved on.
    @Before fun start() { ShadowChoreographer.setPaused(true); server = startSchoolServer(); logIn(server) }

    @After fun stop() {
        beacon?.destroy()
        // runCatching lets teardown go on when one controller throws, for instance on a screen
        // that has already finished, so the later screens and the server are still stopped.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // CourseSessionManager holds static state, so a course left running would carry into the
        // next test.
        if (CourseSessionManager.beaconActive) CourseSessionManager.endCourse(app)
        server.stop()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get().also { waitWithClock("laid out") { true } }

    // Drains the application's queue of started activities until an intent for cls turns up.
    // Intents for other classes are read and dropped on the way.
    private fun nextStarted(cls: Class<*>): Intent {
        var found: Intent? = null
        waitWithClock("${cls.simpleName} started") {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
                ?.also { found = it } != null
        }
        return found!!
    }

    // The WebView is the first child of the fragment's container; this fails if the fragment has
    // not added it yet.
    private fun pageOf(act: Activity): WebView = act.findViewById<FrameLayout>(R.id.webview_frag_base_container).getChildAt(0) as WebView
    private fun WebView.bridge() = shadowOf(this).getJavascriptInterface("jscomm") as EkwJsInterface
    // Holds only the latest script, so each wait checks the exact script it expects to see last.
    private fun WebView.lastScript() = shadowOf(this).lastEvaluatedJavascript

    /** The student waits in class; the teacher hands out the web work 7500: its page opens from the waiting screen. */
    private fun workPageInClass(): WisdomWebViewAct {
        val wait = Intent(app, WisdomWaitingAct::class.java).putExtra("beginClass", true).putExtra("classBagId", "9001")
            .putExtra("teaId", "2001").putExtra("classId", "3001").putExtra("courseName", "English").putExtra("teaDevice", "pc")
        open(WisdomWaitingAct::class.java, wait)
        // The waiting screen only asks for BeaconService; first throws if no such request is
        // queued. startCommand(0, 1) passes flags 0 and start id 1.
        val service = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == BeaconService::class.java.name }
        beacon = Robolectric.buildService(BeaconService::class.java, service).create().startCommand(0, 1)
        // Status "3" with extraInfo "7500" hands out work 7500, which makes the waiting screen
        // start the web view.
        server.teacher("status" to "3", "extraInfo" to "7500")
        return open(WisdomWebViewAct::class.java, nextStarted(WisdomWebViewAct::class.java))
    }

    @Test
    fun workPageTalksWithTheBridgeSubmitsAfterConfirmGetsStarsAndShowsResultsOnPickUp() {
        val act = workPageInClass()
        val page = pageOf(act)
        val url = shadowOf(page).lastLoadedUrl
        assertTrue(url, url.startsWith("https://res.school.example/pro/wisestu/1.6/stable/coursing/doWork.html?"))
        // The page is for work 7500, yet the URL ends in id=6500, the same id the page later
        // submits as rid.
        assertTrue(url, url.contains("uid=1001") && url.endsWith("&id=6500"))

        // The test acts as the page here. The app answers through bridgeClass.toJsEvent with the
        // callback name the page gave.
        page.bridge().toLocalEvent("getCntData", """{"callback":"cntCB"}""")
        waitWithClock("cnt to the page") { page.lastScript()?.startsWith("bridgeClass.toJsEvent('cntCB',{") == true }
        // The JSON argument is cut out by dropping the callback prefix and the trailing ");".
        assertEquals("Describe your school.", JSONObject(page.lastScript()!!.substringAfter("'cntCB',").removeSuffix(");")).getString("question"))

        val submit = act.findViewById<EkButton>(R.id.common_title_right)
        assertEquals("提交", submit.text.toString())
        submit.performClick()
        ShadowDialog.getLatestDialog().findViewById<EkButton>(WisdomClassViewIds.alert_btn_confirm).performClick()
        // This is checked without a wait: closing the keyboard happens at once on confirm, while
        // the submit request to the page comes later.
        assertEquals("bridgeClass.toJsEvent('closeKeyBoard','');", page.lastScript())
        waitWithClock("submit asked of the page") { page.lastScript() == "bridgeClass.toJsEvent('wise_submit');" }

        // The page's answer goes to index/submit; the app passes the reply back to the page as
        // 'noallowchange'.
        page.bridge().toLocalEvent("wise_submit", """{"rid":"6500","ans":{"ans":{"text":"It is big.","photo":""}}}""")
        waitWithClock("submit reply") { page.lastScript()?.startsWith("bridgeClass.toJsEvent('noallowchange',{") == true }
        val sent = server.requests("index/submit").single()
        assertEquals("6500", sent["rid"])
        assertEquals("It is big.", JSONObject(sent["ans"]!!).getJSONObject("ans").getString("text"))
        assertEquals(listOf("你是第1个提交的"), latestToastTexts())
        assertEquals("已提交", submit.text.toString())

        // Status "4" carries the star count in extraInfo: 5 stars go to the page and a ScoreDialog
        // opens.
        server.teacher("status" to "4", "extraInfo" to "5")
        waitWithClock("stars") { page.lastScript() == "bridgeClass.toJsEvent('changeStars','5');" }
        assertTrue(ShadowDialog.getLatestDialog() is ScoreDialog)

        // the teacher picks the work up: the result screen of the submitted work opens
        server.teacher("status" to "3", "extraInfo" to "7500", "itemType" to "5")
        val rank = nextStarted(NewShareRankActivity::class.java)
        assertEquals("6500", rank.getStringExtra("rid"))
        assertTrue(rank.getBooleanExtra("isSubjective", false))
    }

    /** The work page as the class screens open it (openWebView) with the work's content from the server. */
    private fun workPage(): WisdomWebViewAct {
        var cnt: String? = null
        // Fetches the work content through the app's own HttpRequestApi; the raw response becomes
        // the "result" extra, as the class screens pass it.
        HttpRequestApi.getInstance().post(ApiUrls.workDetailUrl(), hashMapOf("id" to "7500"), { cnt = it })
        waitWithClock("work content") { cnt != null }
        return open(WisdomWebViewAct::class.java, Intent(app, WisdomWebViewAct::class.java)
            .putExtra("result", cnt).putExtra("localTitleBar", true).putExtra("newJsType", false))
    }

    @Test
    fun photoAnswerIsTakenWithTheCameraAndItsPathGoesToThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val act = workPage()
        val page = pageOf(act)

        page.bridge().toLocalEvent("takePhoto", """{"callback":"photoCB"}""")
        // Peeking rather than taking leaves the request queued for the next line to read.
        waitWithClock("camera opened") { shadowOf(act).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(act).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, asked.intent.component!!.className)
        // The camera result must come back under this request code, which receiveResult later
        // matches by intent.
        assertEquals(40219, asked.requestCode)

        val camera = open(CameraActivity::class.java, asked.intent)
        camera.findViewById<android.view.View>(R.id.btn_camera_capture).performClick()
        camera.findViewById<android.view.View>(R.id.btn_camera_confirm).performClick()
        // The confirm click saves the picture and then finishes the camera, so isFinishing marks
        // the saved file.
        waitWithClock("picture saved") { camera.isFinishing }
        val picture = shadowOf(camera).resultIntent.getStringExtra("pictureName")!!
        assertTrue(java.io.File(picture).length() > 0)

        shadowOf(act).receiveResult(asked.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // The picture's local path goes to the page's callback as soon as the result is delivered,
        // with no wait.
        assertEquals("bridgeClass.toJsEvent('photoCB','$picture');", page.lastScript())

        // the page submits the photo answer: the picture is uploaded first, its address goes to index/submit
        page.bridge().toLocalEvent("wise_submit", JSONObject().put("rid", "6500")
            .put("ans", JSONObject().put("ans", JSONObject().put("photo", picture))).toString())
        waitWithClock("submitted") { server.requests("index/submit").isNotEmpty() }
        val photo = JSONObject(server.requests("index/submit").single()["ans"]!!).getJSONObject("ans").getString("photo")
        // The local path has been swapped for the server's files address, which proves the upload
        // came before index/submit.
        assertTrue(photo, photo.startsWith("http://${server.address()}/files/"))
        val stored = java.net.URL(photo).readBytes()
        assertArrayEquals(java.io.File(picture).readBytes(), stored)
    }

    @Test
    fun aPhotoThatCannotBeUploadedStopsTheSubmit() {
        val page = pageOf(workPage())
        // The path names no file, so the upload has to fail.
        page.bridge().toLocalEvent("wise_submit", """{"rid":"6500","ans":{"ans":{"photo":"/gone/photo.jpg"}}}""")
        waitWithClock("upload refused") { latestToastTexts() == listOf("图片上传失败") }
        // Checked once the failure toast shows: the submit never reached the server.
        assertTrue(server.requests("index/submit").isEmpty())
    }

    @Test
    fun theAnalysisPageOpensForAResultWithoutSubmitButton() {
        val act = open(WisdomWebViewAct::class.java, Intent(app, WisdomWebViewAct::class.java)
            .putExtra("id", "6500").putExtra("rid", "6500").putExtra("isJsResult", true).putExtra("isSelfSubmit", false).putExtra("newJsType", false))
        val url = shadowOf(pageOf(act)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://res.school.example/pro/wisestu/1.6/stable/coursing/analyze.html?") && url.endsWith("&id=6500&js=1"))
        assertEquals(android.view.View.GONE, act.findViewById<EkButton>(R.id.common_title_right).visibility)
    }
}
