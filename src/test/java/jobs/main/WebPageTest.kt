/*
 * Tests the pages that load in a WebView, with a local SchoolServer: the rewards tab inside
 * MainActivity and BaseWebViewAct opened with extras. loadedUrl polls the activity until the first
 * child of webview_frag_base_container is a WebView with a last loaded URL, then returns that URL.
 * Both tests check that the user id from login is carried in the loaded URL.
 */
package jobs.main

import android.content.Intent
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewAct
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SchoolServer
import testing.*

/** The rewards tab's page and the generic web page screen. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private lateinit var server: SchoolServer
    // logIn returns the user id, which the expected URLs must contain.
    private lateinit var uid: String

    @Before fun start() { server = startSchoolServer(); uid = logIn(server) }
    @After fun stop() = server.stop()

    private fun loadedUrl(root: android.app.Activity): String? {
        var url: String? = null
        waitUntil("page") {
            // The container is looked up as nullable because it does not exist until the web
            // fragment's view is created.
            val web = root.findViewById<FrameLayout?>(R.id.webview_frag_base_container)?.getChildAt(0) as? WebView
            url = web?.let { shadowOf(it).lastLoadedUrl }
            url != null
        }
        return url
    }

    @Test
    fun rewardsTabLoadsTheRewardsPageForTheUser() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioGroup>(R.id.tab_rg_root).check(R.id.main_tab_flags)
        val url = loadedUrl(main)!!
        // The URL is passed as the failure message, so a mismatch shows what was actually loaded.
        assertTrue(url, url.startsWith("https://mapi.learnapp.example/url/getpage?renderpage=stuRewardCenter&uid=$uid"))
        // The user's token is also sent, as a token query parameter.
        assertTrue(url, url.contains("token="))
    }

    @Test
    fun webPageScreenLoadsTheUrlAndTitleFromExtras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BaseWebViewAct::class.java)
            .putExtra("url", "http://${server.address()}/page.html")
            .putExtra("newJsType", true)
            .putExtra("title", "隐私政策")
        val act = Robolectric.buildActivity(BaseWebViewAct::class.java, intent).setup().get()
        // The screen adds the uid as a query parameter to the URL given in the url extra. The
        // title extra becomes the screen's title text.
        assertTrue(loadedUrl(act)!!.startsWith("http://${server.address()}/page.html?uid=$uid"))
        assertEquals("隐私政策", act.findViewById<TextView>(R.id.common_title_text).text.toString())
    }
}
