/*
 * Tests the app-update path against a local SchoolServer. UpdateChecker fetches the version info,
 * the UpdateDialog or AppUpdateAct starts DownloadService, the service writes
 * lanvifen_wisdom_stu.apk into AppDirs.packageDir, and an ACTION_INSTALL_PACKAGE intent is
 * started. start() sets up the directories and deletes any earlier apk, so each byte comparison
 * sees only the current test's download. Two tests compare the download with the served
 * stubs/server/files/app.apk. One checks that a mismatched MD5 leaves no file and no installer
 * intent. The last restarts the server with data whose version equals the installed one.
 */
package jobs.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.usercenter.UserFragment
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.common.AppUpdateAct
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.plugins.ApkInstaller
import com.lanvifen.wisdomclassstu.plugins.DownloadService
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import com.lanvifen.wisdomclassstu.widgets.UpdateDialog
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
import java.io.File

/** The update check, the dialog, the download service and the installer intent. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var server: SchoolServer
    /**
     * app and apk are getters, so each use reads the current application and the current
     * AppDirs.packageDir.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val apk get() = File(AppDirs.packageDir, "lanvifen_wisdom_stu.apk")
    private val served = File("stubs/server/files/app.apk")

    @Before fun start() {
        useThisAppsDirs()
        server = startSchoolServer(); logIn(server); apk.delete()
    }
    /**
     * System properties last for the whole JVM. Clearing the flag set in the first test keeps it
     * from reaching the other tests.
     */
    @After fun stop() { System.clearProperty("robolectric.bindRealServices"); server.stop() }

    private fun updateInfo(): AppUpdateInfo {
        var info: AppUpdateInfo? = null
        // The callback only records the result or fails the test. updateInfo blocks until a result
        // arrives.
        UpdateChecker.getUpdateInfo(app, object : ResultCallback<AppUpdateInfo> {
            override fun onSuccess(result: AppUpdateInfo) { info = result }
            override fun onError(code: Int, errMsg: String) = fail(errMsg)
        })
        waitUntil("update info") { info != null }
        return info!!
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue. Any intent that is not an
     * install intent is therefore dropped here and null is returned.
     */
    private fun installIntent(): Intent? = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_INSTALL_PACKAGE }

    @Test
    fun newerVersionDialogDownloadsThroughTheServiceAndOpensTheInstaller() {
        // Set before MainActivity is built, and cleared again in stop().
        System.setProperty("robolectric.bindRealServices", "true")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UpdateChecker.showUpdateDialog(main, updateInfo())
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        // The dialog shows the server's newer version, written with a capital V.
        assertEquals("V3.1.0", dialog.findViewById<TextView>(WisdomClassViewIds.tv_version).text.toString())
        dialog.findViewById<View>(WisdomClassViewIds.update_btn_confirm).performClick()

        var install: Intent? = null
        // The intent is assigned inside the condition, so a single poll both waits for the
        // installer and keeps its intent.
        waitUntil("installer") { install = installIntent(); install != null }
        assertArrayEquals(served.readBytes(), apk.readBytes())
        // The installer receives a content URI for the package, not a file path.
        assertEquals("content", install!!.data!!.scheme)
        assertTrue(install!!.data.toString().endsWith("lanvifen_wisdom_stu.apk"))
    }

    @Test
    fun updateScreenStartsTheDownloadIntoTheFolderTheServiceExpects() {
        // The raw checkupdate response is fetched directly, and its data object is handed to
        // ApkInstaller.install with false. In this test that opens AppUpdateAct rather than the
        // installer.
        val check = java.net.URL("http://${server.address()}/comm/index/checkupdate").readText()
        ApkInstaller.install(app, org.json.JSONObject(check).getJSONObject("data").toString(), false)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(AppUpdateAct::class.java.name, open.component!!.className)
        val act = Robolectric.buildActivity(AppUpdateAct::class.java, open).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(WisdomClassViewIds.alert_btn_confirm).performClick()

        // Robolectric only records the service start. The test builds DownloadService from the
        // recorded intent and runs startCommand itself.
        val start = shadowOf(act).nextStartedService
        assertEquals(DownloadService::class.java.name, start.component!!.className)
        Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
        waitUntil("installer") { installIntent() != null }
        // The downloaded bytes land at the apk path the test expects, so the folder AppUpdateAct
        // passes matches where the file is read.
        assertArrayEquals(served.readBytes(), apk.readBytes())
    }

    @Test
    fun aPackageFailingItsMd5IsDropped() {
        val intent = Intent(app, DownloadService::class.java)
            .putExtra("url", "http://127.0.0.1/files/app.apk").putExtra("filePath", AppDirs.packageDir).putExtra("md5", "0".repeat(32))
        var failed = false
        // The callback is set before onStartCommand, so the outcome of the check is reported to
        // it.
        Robolectric.buildService(DownloadService::class.java, intent).create().get().apply {
            setDownloadCallback(object : DownloadService.DownloadCallback {
                override fun onSuccess() = fail("a wrong MD5 must not pass")
                override fun onFailure() { failed = true }
                override fun onProgress(progress: Float) {}
            })
            onStartCommand(intent, 0, 1)
        }
        waitUntil("md5 refused") { failed }
        // A refused package is removed from disk and no installer is started.
        assertFalse(apk.exists())
        assertNull(installIntent())
    }

    @Test
    fun theLatestVersionSaysSoInSettings() {
        // a server whose newest version is the installed one (3.0.0, code 30000)
        val data = File.createTempFile("school", ".json").apply {
            deleteOnExit()
            // The replace matches the exact text "versionCode": 30100. If the stub data is
            // formatted differently, the copy keeps the newer version.
            writeText(File("stubs/server/school-data.json").readText().replace("\"versionCode\": 30100", "\"versionCode\": 30000"))
        }
        // The old server is stopped. The new server's address is stored in ApiUrls so the app's
        // requests go to it.
        server.stop(); server = SchoolServer.start(0, data); ApiUrls.setLanIp(server.address())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_tab_user).performClick()
        waitUntil("user tab") { main.supportFragmentManager.findFragmentByTag("UserFragment")?.view != null }
        val user = main.supportFragmentManager.findFragmentByTag("UserFragment") as UserFragment
        val nav = user.requireView().findViewById<RecyclerView>(R.id.user_rv_navigation)
        waitUntil("navigation") { nav.childCount == 3 }
        // The third navigation row opens the settings page, whose second row shows the version
        // status.
        nav.getChildAt(2).performClick()
        waitUntil("latest") {
            user.childFragmentManager.findFragmentById(R.id.user_fl_container)?.view
                ?.findViewById<RecyclerView>(WisdomClassViewIds.setting_rv_content)?.getChildAt(1)
                ?.findViewById<TextView>(WisdomClassViewIds.setting_item_tv_content)?.text?.toString() == "已是最新版本"
        }
        // Reaching the latest-version text took a single update-check request.
        assertEquals(1, server.requests("comm/index/checkupdate").size)
    }
}
