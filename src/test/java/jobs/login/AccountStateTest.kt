/*
 * Checks how a session begins or ends outside the password form: authorisation handed back by the
 * student app, a token the server no longer accepts, and logout from the settings screen. A fresh
 * school server runs for each test. post talks to that server directly, as another client would,
 * either to log in the student app's account or to end a session behind the app's back. Login
 * state is read from the application instance, whose token and uid read as the string "null" when
 * no one is logged in.
 */
package jobs.login

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.login.EkstuLoginAct
import com.lanvifen.wisdomclassstu.act.login.LoginFastFragment
import com.lanvifen.wisdomclassstu.act.login.LoginMainAct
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
import org.robolectric.shadows.ShadowDialog
import server.SchoolServer
import testing.*
import java.net.HttpURLConnection
import java.net.URL

/** Authorising through the student app, token expiry and logout. */
@RunWith(RobolectricTestRunner::class)
class AccountStateTest {
    private lateinit var server: SchoolServer

    @Before fun start() { server = startSchoolServer() }
    /**
     * Each test's server is stopped after it, whether the test passed or failed.
     */
    @After fun stop() = server.stop()

    /**
     * Read on every access, so the assertions see the app's current token and uid.
     */
    private val app get() = EkwWisdomStuApp.getInstance()

    /** A form POST to the server as another client (the student app, another device) would send it. */
    private fun post(api: String, form: String): JSONObject {
        // Setting doOutput makes HttpURLConnection send a POST with the form as its body. Reading
        // inputStream throws on an error status, so only a successful reply is parsed as JSON.
        val c = URL("http://${server.address()}/wisestu/$api").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** The student app: installed (a version that can authorise) and answering ekwingstudent://auth. */
    private fun installStudentApp() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Installs the package at version code 400. The activity registered below answers VIEW
        // intents with the ekwingstudent scheme, so the login screen can find a handler for its
        // auth link.
        pm.installPackage(PackageInfo().apply { packageName = "com.lanvifen.students"; versionCode = 400 })
        val auth = ComponentName("com.lanvifen.students", "com.lanvifen.students.AuthActivity")
        pm.addActivityIfNotPresent(auth)
        pm.addIntentFilterForActivity(auth, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("ekwingstudent")
        })
    }

    @Test
    fun authorisingThroughTheStudentAppLogsInAndItsRefusalsAreShown() {
        val without = Robolectric.buildActivity(EkstuLoginAct::class.java).setup().get()
        // Before the student app is installed, the authorise button only shows a toast saying it
        // is missing and starts nothing.
        assertEquals("未安装翼课学生，请安装后重试~", toastAfter { without.findViewById<View>(R.id.login_btn_ekstu_login).performClick() })

        installStudentApp()
        val login = Robolectric.buildActivity(LoginMainAct::class.java).setup().get()
        // The fast-login tab shows the authorise link only now that the student app is installed.
        // The intent it starts is used to build the EkstuLoginAct under test.
        val link = login.supportFragmentManager.fragments.first { it is LoginFastFragment }.requireView()
            .findViewById<View>(R.id.login_fast_tv_authlogin)
        assertEquals(View.VISIBLE, link.visibility)
        link.performClick()
        val ekstu = Robolectric.buildActivity(EkstuLoginAct::class.java, shadowOf(login).nextStartedActivity).setup().get()

        ekstu.findViewById<View>(R.id.login_btn_ekstu_login).performClick()
        val asked = shadowOf(ekstu).nextStartedActivityForResult
        // The request code and the exact URI, including its startType, scheme and event
        // parameters, are what the student app receives.
        assertEquals(10086, asked.requestCode)
        assertEquals("ekwingstudent://auth?startType=forResult&scheme=ekwwise_stu&event=auth", asked.intent.dataString)
        // Result code 10003 reads as cancelled and 10002 as failed. Neither one logs in, so the
        // token is still "null" afterwards.
        assertEquals("授权取消", toastAfter { shadowOf(ekstu).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("code", "10003")) })
        assertEquals("授权失败", toastAfter { shadowOf(ekstu).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("code", "10002")) })
        assertEquals("null", app.token)

        // the student app is logged in at the same server and hands its uid and authorisation over
        val student = post("user/login", "username=student02&password=${md5("123456")}").getJSONObject("data")
        shadowOf(ekstu).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("code", "10001")
            .putExtra("uid", student.getString("uid")).putExtra("authCode", student.getString("token")))
        assertEquals("授权成功", latestToast())
        // The app adopts the handed-over uid and token as its own and records "authorize" as the
        // last login method.
        assertEquals("1002", app.uid)
        assertEquals(student.getString("token"), app.token)
        assertEquals("authorize", ekstu.getSharedPreferences("sp_last_login_method", 0).getString("sp_last_login_method", null))
        assertEquals(MainActivity::class.java.name, shadowOf(ekstu).nextStartedActivity.component!!.className)
        assertTrue(ekstu.isFinishing)

        val skip = Robolectric.buildActivity(EkstuLoginAct::class.java).setup().get()
        skip.findViewById<View>(R.id.login_tv_ekstu_skip).performClick()
        assertEquals(LoginMainAct::class.java.name, shadowOf(skip).nextStartedActivity.component!!.className)
        assertTrue(skip.isFinishing)
    }

    @Test
    fun anExpiredTokenClearsTheLoginAndOpensLogin() {
        // The session is ended at the server with the same uid and token the app holds, so the
        // app's next request with that token is refused.
        val uid = logIn(server)
        post("user/logout", "uid=$uid&token=${app.token}") // the session ends at the server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Building MainActivity makes it call the server, and the refusal clears the token; the
        // test polls because this arrives asynchronously.
        waitUntil("token expired") { app.token == "null" }
        assertEquals("登录已过期，请重新登录", latestToast())
        assertEquals("null", app.uid)
        // The default passed here is true, so the assertion holds only if sp_is_logined was
        // actually written as false.
        assertFalse(app.getSharedPreferences("sp_path_provider_info", 0).getBoolean("sp_is_logined", true))
        assertTrue(main.isFinishing)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginMainAct::class.java.name, next.component!!.className)
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun logoutFromTheSettingsEndsTheSessionAndOpensLogin() {
        logIn(server)
        val token = app.token
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_tab_user).performClick()
        waitUntil("user centre") { main.findViewById<RecyclerView>(R.id.user_rv_navigation) != null }
        // Row 2 of the user-centre navigation list is the settings entry.
        main.findViewById<RecyclerView>(R.id.user_rv_navigation).row(2).performClick() // 设置
        waitUntil("settings") { main.findViewById<View>(R.id.setting_btn_logout) != null }
        main.findViewById<View>(R.id.setting_btn_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_btn_confirm).performClick()

        // The token is already cleared and login opened before the server has received the logout,
        // so the app does not wait for the server's reply.
        assertEquals("null", app.token)
        assertTrue(main.isFinishing)
        assertEquals(LoginMainAct::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        waitUntil("logout sent") { server.requests("user/logout").isNotEmpty() }
        // The server receives the token held before logout, and afterwards it answers a request
        // made with that token as an expired login.
        assertEquals(token, server.requests("user/logout").single()["token"])
        assertEquals("登录已过期，请重新登录", post("user/getuserinfoall", "uid=1001&token=$token").getJSONObject("data").getString("error_msg"))
    }
}
