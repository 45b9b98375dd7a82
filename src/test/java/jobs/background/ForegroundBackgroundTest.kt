/*
 * Robolectric test of the app moving to the background and back while a course float ball is
 * shown. The float service is created directly, and the intents the app starts for it are fed into
 * onStartCommand through a local helper. At each stage the test checks the ball's visibility, the
 * course screen-lock flag and the eye-protection state. The final stage withdraws the overlay
 * permission while the app is in the background.
 */
package jobs.background

import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatBallView
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import com.lanvifen.wisdomclassstu.util.EyeProtectUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.SchoolServer
import testing.*

/** The app going to the background and back pauses/resumes the float ball, sets the lock flag, re-applies eye protection. */
@RunWith(RobolectricTestRunner::class)
class ForegroundBackgroundTest {
    private lateinit var server: SchoolServer
    private val app get() = EkwWisdomStuApp.getInstance()

    // startSchoolServer and logIn, from the shared test helpers, give each test a running server
    // and a logged-in user before any screen starts.
    @Before fun start() { server = startSchoolServer(); logIn(server) }
    @After fun stop() {
        // Clears the float service's active flag and eye protection set by the test before the
        // server stops.
        FloatService.setActive(false); EyeProtectUtil.setEyeProtect(app, false); server.stop()
    }

    @Test
    fun backgroundAndForegroundSwitchFloatBallLockFlagAndEyeProtect() {
        ShadowSettings.setCanDrawOverlays(true)
        // Saves eye protection as switched on, so the main screen applies it when it resumes.
        app.getSharedPreferences("sp_eye_protect", 0).edit().putBoolean("sp_eye_protect", true).commit()
        val ball = Robolectric.buildService(FloatService::class.java).create().get()  // the ball of a running course
        FloatService.setActive(true)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // The float ball's view is found among the views FloatService added to the WindowManager
        // when it was created.
        val view = windows.views.first { it is FloatBallView }
        // hands what the app sends to the float ball on to it; returns the lifecycle asked for
        fun deliver(): String? {
            // Robolectric records started services without running them. This pulls queued intents
            // until one targets FloatService; any other intent is skipped and dropped, and an
            // empty queue gives null.
            val sent = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == FloatService::class.java.name } ?: return null
            // The intent is delivered by hand to the single service instance built above, so the
            // ball view found earlier is the one that reacts.
            ball.onStartCommand(sent, 0, 1)
            return sent.getStringExtra("lifecycle")
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Resuming the main screen sends "resume": the ball shows, the screen is not locked and
        // the saved eye protection is applied.
        assertEquals("resume", deliver()); assertEquals(View.VISIBLE, view.visibility)
        assertFalse(CourseSessionManager.screenLocked)
        assertTrue(EyeProtectUtil.isEyeProtectOn())

        main.pause().stop()                               // home pressed: the app goes to the background
        assertEquals("pause", deliver()); assertEquals(View.GONE, view.visibility)
        assertTrue(CourseSessionManager.screenLocked)
        assertFalse(EyeProtectUtil.isEyeProtectOn())

        ShadowSettings.setCanDrawOverlays(false)          // overlay permission withdrawn meanwhile
        // On return the ball and lock flag are restored as before. Eye protection is not
        // re-applied and its saved preference is now false, because the overlay permission is
        // gone.
        main.restart().resume()
        assertEquals("resume", deliver()); assertEquals(View.VISIBLE, view.visibility)
        assertFalse(CourseSessionManager.screenLocked)
        assertFalse(EyeProtectUtil.isEyeProtectOn())
        assertFalse(app.getSharedPreferences("sp_eye_protect", 0).getBoolean("sp_eye_protect", true))
    }
}
