/*
 * Opens the H5 web container activity against a local school server after logging in. It talks to
 * the page the way its scripts would, by calling toLocalEvent on the bridge object registered
 * under jscomm. Answers come back as javascript: URLs loaded into the WebView, which answer()
 * waits for and strips down to the payload. The tests cover the address the page is opened with,
 * system info, the network proxy, the status bar colour, opening further pages, the load timeout
 * and retry, audio playback, batch download, local file interception, the routing of bad events
 * and the cache database.
 */
package jobs.web

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.webkit.WebView
import com.lanvifen.ekwplugins.EkwWebBaseAct
import com.lanvifen.ekwplugins.jsbridge.x5.EkwJsInterface
import com.lanvifen.ekwplugins.jsbridge.x5.EkwX5WebView
import com.lanvifen.wisdomclassstu.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.SchoolServer
import testing.*

/** The H5 container, its bridge's services, event routing and the cache database. */
@RunWith(RobolectricTestRunner::class)
class WebContainerTest {
    // Started anew for each test, then logged in against.
    private lateinit var server: SchoolServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() = server.stop()

    // The URL goes in as the "url" extra; the default lies on the res host.
    private fun container(url: String = "https://res.school.example/pro/h5/page.html"): EkwWebBaseAct =
        Robolectric.buildActivity(EkwWebBaseAct::class.java, Intent(app, EkwWebBaseAct::class.java).putExtra("url", url)).setup().get()

    // EkwX5WebView holds the platform WebView in its view property, and the Robolectric shadow
    // needs that platform view.
    private fun EkwWebBaseAct.page() = findViewById<EkwX5WebView>(R.id.common_wv).view as WebView
    // The bridge is looked up by the name the page scripts call it under; the cast fails if
    // something else is registered there.
    private fun WebView.bridge() = shadowOf(this).getJavascriptInterface("jscomm") as EkwJsInterface
    // An empty string instead of null, so the startsWith checks also work before anything was
    // loaded.
    private fun WebView.last(): String = shadowOf(this).lastLoadedUrl ?: ""
    // Waits until the last load is a toJsEvent call for that callback, then cuts it down:
    // javascript:bridgeClass.toJsEvent('sysCB',{"uid":"1001"}); gives {"uid":"1001"}. Only the
    // latest load is seen, so each test waits for one answer before asking the next.
    private fun WebView.answer(callback: String, what: String = callback): String {
        waitUntil(what) { last().startsWith("javascript:bridgeClass.toJsEvent('$callback',") }
        return last().removePrefix("javascript:bridgeClass.toJsEvent('$callback',").removeSuffix(");")
    }

    @Test
    fun pageOpensForTheUserAndTheBridgeServicesAnswer() {
        val act = container()
        val page = act.page()
        // The container appends uid, author_id and token for the logged-in user 1001 to the page
        // address.
        assertTrue(page.last(), page.last().startsWith("https://res.school.example/pro/h5/page.html?uid=1001&author_id=1001&token="))
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.loading_view).visibility)

        // request lists the fields wanted, separated by spaces; callBack names the script function
        // that receives the answer.
        page.bridge().toLocalEvent("getSysInfo", """{"request":"uid screenWidth","callBack":"sysCB"}""")
        val info = JSONObject(page.answer("sysCB", "system info"))
        assertEquals(info.toString(), "1001", info.optString("uid"))
        assertTrue(info.getInt("screenWidth") > 0)
        // The token comes back although it was not requested, while ram, also not requested, is
        // left out.
        assertEquals(com.lanvifen.wisdomclassstu.EkwWisdomStuApp.getInstance().token, info.getString("token"))
        assertFalse(info.has("ram"))

        // the page asks through the bridge for an API of the school server; the LAN setting leads it there
        page.bridge().toLocalEvent("netProxy",
            """{"url":"https://api.school.example/wisestu/user/getuserinfoall","type":"POST","success":"okCB","fail":"failCB","data":{}}""")
        assertEquals("李明", JSONObject(page.answer("okCB", "proxy answer")).getJSONObject("data").getString("realName"))
        // The proxied request reached the school server with the user's uid added.
        assertEquals("1001", server.requests("user/getuserinfoall").single()["uid"])

        // the page's event for the navigation bar
        page.bridge().toLocalEvent("setNaviBar", """{"red":10,"green":20,"blue":30,"alpha":255}""")
        // Lets the posted UI work run before the window colour is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // alpha 255 makes the expected value equal to Color.rgb with the same three channels.
        assertEquals(android.graphics.Color.rgb(10, 20, 30), act.window.statusBarColor)
    }

    @Test
    fun openViewEventOpensATitledPageWhoseLoadTimesOutToRetry() {
        val first = container().page()
        // a page that names a native screen gets a web container all the same
        first.bridge().toLocalEvent("openView", JSONObject().put("url", "https://res.school.example/pro/h5/next.html")
            .put("intentData", JSONObject().put("className_android", com.lanvifen.wisdomclassstu.act.MainActivity::class.java.name)).toString())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Even with an Android class name in intentData, another web container is started.
        assertEquals(EkwWebBaseAct::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        first.bridge().toLocalEvent("openView", JSONObject().put("url", "https://res.school.example/pro/h5/next.html")
            .put("localTitleBar", true).put("title", "听力练习").put("retain", true).toString())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // nextStartedActivity is used up when read, so this one is the second openView.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(EkwWebBaseAct::class.java.name, next.component!!.className)
        // Building an activity from the started intent shows that title and title bar travel in
        // its extras.
        val act = Robolectric.buildActivity(EkwWebBaseAct::class.java, next).setup().get()
        assertEquals("听力练习", act.findViewById<android.widget.TextView>(R.id.title_tv_title).text.toString())
        // the bridge sends the page's address to the class server the app is set to
        act.page().last().let { assertTrue(it, it.startsWith("http://${server.address()}/pro/h5/next.html?uid=1001&")) }

        // Idling 31 s passes the page load timeout, which brings a toast and the retry view.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))
        assertEquals("网络信号不好", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val retry = act.findViewById<View>(R.id.again_loading_view)
        assertEquals(View.VISIBLE, retry.visibility)
        // The retry hides its view and reloads the page exactly once.
        retry.performClick()
        assertEquals(View.GONE, retry.visibility)
        assertEquals(1, shadowOf(act.page()).reloadInvocations)
    }

    @Test
    fun audioPlaysReportsItsStatusAndBatchDownloadLandsInTheAppFolder() {
        val page = container().page()
        val src = "http://${server.address()}/files/ding.wav"
        // The media player shadow needs info registered for each source; here that sets a 1500 ms
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), ShadowMediaPlayer.MediaInfo(1500, 0))
        page.bridge().toLocalEvent("playAudio", JSONObject().put("run", "play").put("src", src).put("callBack", "playCB").toString())
        val played = JSONObject(page.answer("playCB", "playing"))
        assertEquals("playing", played.getString("status"))
        assertEquals(1500, played.getInt("duration"))
        // playStatus for the same src reports that playback is still running, with its duration.
        page.bridge().toLocalEvent("playStatus", JSONObject().put("src", src).put("callBack", "stCB").toString())
        val status = JSONObject(page.answer("stCB", "status"))
        assertTrue(status.getBoolean("playing"))
        assertEquals(1500, status.getInt("duration"))

        // Progress reports are loaded while downloading, so the test waits for 100 before reading
        // the callback.
        page.bridge().toLocalEvent("fetchLocalAudioSrc", JSONObject().put("callBack", "dlCB")
            .put("oriAudioSrcArr", org.json.JSONArray().put(src)).toString())
        waitUntil("downloaded") { page.last().contains("\"loadingProgress\":100") }
        val local = java.io.File(JSONObject(page.answer("dlCB")).getJSONArray("localAudioSrcArr").getString(0))
        // Downloaded audio is stored in a folder named sound, byte for byte the same as the served
        // file.
        assertEquals("sound", local.parentFile!!.name)
        assertArrayEquals(java.io.File("stubs/server/files/ding.wav").readBytes(), local.readBytes())
    }

    @Test
    fun batchDownloadTakesAFileThatIsSentWithoutItsLength() {
        val page = container().page()
        val bytes = java.io.File("stubs/server/files/ding.wav").readBytes()
        // Port 0 lets the system pick a free port.
        val chunked = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        chunked.createContext("/") { ex ->   // a file server that answers in chunks, with no content-length
            if (ex.requestMethod == "HEAD") ex.sendResponseHeaders(200, -1) else ex.sendResponseHeaders(200, 0).also { ex.responseBody.write(bytes) }
            ex.close()
        }
        chunked.start()
        try {
            page.bridge().toLocalEvent("fetchLocalAudioSrc", JSONObject().put("callBack", "dlCB").put("oriAudioSrcArr",
                org.json.JSONArray().put("http://127.0.0.1:${chunked.address.port}/files/chunked_${System.nanoTime()}.wav")).toString())
            // Waiting for either end means a failed download shows up in the byte comparison
            // rather than as a timeout.
            waitUntil("the batch ended") { page.last().contains("\"loadingProgress\":100") || page.last().contains("\"loadingFailed\":true") }
            assertArrayEquals(bytes, java.io.File(JSONObject(page.answer("dlCB")).getJSONArray("localAudioSrcArr").getString(0)).readBytes())
        } finally {
            // The file server is stopped even when an assertion fails.
            chunked.stop(0)
        }
    }

    @Test
    fun pageRequestsComeFromLocalFilesInsideTheFolderOrElseFromTheClassServer() {
        val act = container()
        val page = act.page()
        // dir is filesDir/web: app.js lies inside it, while secret.txt is written one level above
        // it.
        val dir = java.io.File(app.filesDir, "web/js").apply { mkdirs() }.parentFile!!
        java.io.File(dir, "js/app.js").writeText("var a = 1;")
        java.io.File(app.filesDir, "secret.txt").writeText("secret")
        // Maps the res host onto that folder; the path ends in a slash.
        act.findViewById<EkwX5WebView>(R.id.common_wv).setLocalData("res.school.example", dir.path + "/")
        val client = shadowOf(page).webViewClient
        // shouldInterceptRequest gives null when the request is not answered locally, so load then
        // yields null.
        fun load(url: String) = client.shouldInterceptRequest(page, url)?.data?.readBytes()

        // The query string is ignored when a local file is looked up.
        assertEquals("var a = 1;", String(load("https://res.school.example/js/app.js?v=2")!!))
        // A ../ in the path must not reach the file outside the folder.
        assertNotEquals("secret", load("https://res.school.example/../secret.txt")?.let { String(it) })
        // A file not in the folder is fetched from the class server instead.
        assertArrayEquals(java.io.File("stubs/server/files/ding.wav").readBytes(), load("https://res.school.example/files/ding.wav"))
    }

    @Test
    fun routingSendsIllegalJsonBackAsErrorAndDropsUnknownEvents() {
        val page = container().page()
        // An event name with no handler loads nothing into the page.
        page.bridge().toLocalEvent("noSuchEvent", """{"a":1}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(page.last().startsWith("javascript:"))

        // Broken JSON is reported to the page's errorLog, naming the event that carried it.
        page.bridge().toLocalEvent("getSysInfo", """{"callBack":""")
        val error = JSONObject(page.answer("errorLog", "error report"))
        assertEquals("getSysInfo", error.getString("type"))

        // playAudio without a callBack is reported as an error that names the missing field.
        page.bridge().toLocalEvent("playAudio", """{"run":"play","src":"x.mp3"}""")
        assertTrue(page.answer("errorLog").contains("callBack"))
    }

    @Test
    fun cacheRoundTripThroughTheDatabase() {
        val page = container().page()
        val bridge = page.bridge()
        // cover false means an existing key is not replaced, which the second set relies on.
        bridge.toLocalEvent("setLocalCache", """{"type":"answerCache","key":"q1","value":"B","cover":false,"persistent":true,"callBack":"setCB"}""")
        assertEquals(1, JSONObject(page.answer("setCB", "saved")).getInt("status"))
        bridge.toLocalEvent("setLocalCache", """{"type":"answerCache","key":"q1","value":"C","cover":false,"persistent":true,"callBack":"set2CB"}""")
        // The second value for the same key is refused with the expected message, and B stays
        // stored.
        assertEquals("保存失败，key已经存在", JSONObject(page.answer("set2CB", "refused")).getString("msg"))

        // Reads the database file directly and read-only, beside the bridge.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("lanvifen_js_cache.db").path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT * FROM answer_cache_table", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            assertEquals("B", c.getString(c.getColumnIndexOrThrow("value")))
        }
        db.close()

        bridge.toLocalEvent("getLocalCache", """{"type":"answerCache","key":"q1","callBack":"getCB"}""")
        // getLocalCache answers with a quoted script string literal, not a JSON object.
        assertEquals("'B'", page.answer("getCB", "read"))
        bridge.toLocalEvent("clearLocalCache", """{"type":"answerCache","key":"q1","callBack":"clrCB"}""")
        assertEquals(1, JSONObject(page.answer("clrCB", "removed")).getInt("status"))
        bridge.toLocalEvent("getLocalCache", """{"type":"answerCache","key":"q1","callBack":"get2CB"}""")
        // After removal the value reads as an empty quoted string.
        assertEquals("''", page.answer("get2CB", "read after removal"))
    }
}
