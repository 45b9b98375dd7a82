/*
 * Sends real requests through HttpRequestApi to the test server and checks what each callback
 * sees. A success envelope delivers its data string to the success callback. A failure envelope
 * delivers code and message to the failure callback only. An expired token logs the user out and
 * opens the login screen with neither callback called. The server also records each request, so
 * the tests check the product and version fields the app adds.
 */
package jobs.foundation

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import org.json.JSONObject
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
import server.SchoolServer
import testing.logIn
import testing.md5
import testing.requests
import testing.startSchoolServer
import testing.waitUntil

/** The app's HTTP layer against the replacement server: envelope, error path, expired token, LAN setting. */
@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {
    private lateinit var server: SchoolServer

    @Before
    fun setUp() {
        server = startSchoolServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun loginReachesTheChosenServerAndUnwrapsTheEnvelope() {
        var data: String? = null
        // The password is sent as its MD5 hash, the same form the server's stored credentials are
        // checked against.
        HttpRequestApi.getInstance().post(ApiUrls.loginUrl,
            hashMapOf("username" to "student01", "password" to md5("123456")), { data = it })
        waitUntil("login answer") { data != null }
        // The success callback gets only the data part of the envelope, parsed here as a JSON
        // object with uid and token.
        val login = JSONObject(data!!)
        assertEquals("1001", login.getString("uid"))
        assertTrue(login.getString("token").length > 10)
        val sent = server.requests("user/login").single()
        // product and v are not in the map passed to post, so these asserts show the layer adds
        // them to every request.
        assertEquals("wisestu", sent["product"])
        assertEquals("1.6", sent["v"])
    }

    @Test
    fun aFailureEnvelopeReachesTheFailedCallbackWithIntendAndMessage() {
        var error: Pair<Int, String>? = null
        var data: String? = null
        HttpRequestApi.getInstance().post(ApiUrls.loginUrl,
            hashMapOf("username" to "student01", "password" to md5("wrong")), { data = it }, { code, msg -> error = code to msg })
        waitUntil("login error") { error != null }
        assertEquals(1001 to "账号或密码错误", error)
        assertNull(data)
    }

    @Test
    fun anExpiredTokenLogsTheUserOutAndOpensLogin() {
        val app = EkwWisdomStuApp.getInstance()
        logIn(server)
        // Keeps the real uid and swaps in a token the server rejects, so only the token check can
        // fail.
        app.setUidAndToken(app.uid, "expired-token")
        var called = false
        HttpRequestApi.getInstance().post(ApiUrls.userInfoUrl, hashMapOf(), { called = true }, { _, _ -> called = true })
        // Logout sets both uid and token to the literal string "null", not to Kotlin null; the
        // wait and the next assert compare against that string.
        waitUntil("logout") { app.token == "null" }
        assertEquals("null", app.uid)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginMainAct::class.java.name, next.component!!.className)
        // The expired-token path is handled inside the layer: neither the success nor the failure
        // callback is called.
        assertTrue(!called)
    }
}
