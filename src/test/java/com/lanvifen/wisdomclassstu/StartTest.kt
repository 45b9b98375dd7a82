/*
 * Robolectric test of app startup. Each test gets a fresh SchoolServer started from the stub data,
 * and ApiUrls is pointed at its address. The test checks that the package's launch intent names
 * WelcomeAct and that the running Application is EkwWisdomStuApp. It then follows WelcomeAct to
 * the GuideAct it starts and saves that screen as a PNG file. Native graphics mode is used so
 * drawing into the bitmap produces real pixels.
 */
package com.lanvifen.wisdomclassstu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.lanvifen.wisdomclassstu.act.WelcomeAct
import com.lanvifen.wisdomclassstu.act.login.GuideAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.SchoolServer
import java.io.File
import java.io.FileOutputStream

/** The program's start: the launcher intent, the Application class, WelcomeAct and the first screen it opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private lateinit var server: SchoolServer

    @Before
    fun startServer() {
        server = SchoolServer.start(0, File("stubs/server/school-data.json"))
        // Pointing the app's LAN address at this server makes every request the activities send
        // during the test reach the stub data.
        ApiUrls.setLanIp(server.address())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun firstRunLaunchesThroughTheApplicationAndShowsTheGuide() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is EkwWisdomStuApp)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher activity is resolved from the manifest's launch intent rather than named
        // directly, so the test follows whatever the manifest declares.
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        assertEquals(WelcomeAct::class.java, launcher)

        val welcome = Robolectric.buildActivity(launcher, launch).setup().get()
        // nextStartedActivity is the intent WelcomeAct handed to startActivity during setup; the
        // guide screen is then built from that same intent.
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(GuideAct::class.java.name, next.component!!.className)
        assertTrue(welcome.isFinishing)

        val guide = Robolectric.buildActivity(GuideAct::class.java, next).setup().get()
        writeScreen(guide, File("target/start-screen.png"))
    }

    private fun writeScreen(activity: Activity, file: File) {
        val root = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1 × 1 bitmap instead of an exception.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect; use closes the stream even if
        // compression throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
