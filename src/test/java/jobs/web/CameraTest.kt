/*
 * Tests the camera screen under Robolectric with the JpegCamera shadow, so a capture yields real
 * JPEG bytes. The screen is started with the target path in mPhotoName and with hasSubmit saying
 * whether the answer was already sent. The tests click its buttons and then read the result code
 * and the intent the activity set before finishing. Frames are paused before each test and
 * waitWithClock moves the clock on in small steps, since the loading dialog keeps animating once
 * created.
 */
package jobs.web

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.migrate.camera.CameraActivity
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
import java.io.File

/** The camera screen takes a picture, saves it under the given name and returns it; cancel returns nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JpegCamera::class])
class CameraTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // LoadingDialog spins forever from its creation: frames run only when the clock is moved on.
    @Before fun holdFrames() = ShadowChoreographer.setPaused(true)

    @Test
    fun retakenPictureIsSavedUnderTheGivenNameAndReturned() {
        // The target lies in the app's files folder so the test can read the saved file back.
        val name = File(app.filesDir, "answer.jpg").path
        val camera = Robolectric.buildActivity(CameraActivity::class.java,
            Intent(app, CameraActivity::class.java).putExtra("mPhotoName", name).putExtra("hasSubmit", false)).setup().get()
        // Before a new picture is taken, the confirm button carries the expected closing label.
        assertEquals("关闭", camera.findViewById<android.widget.TextView>(R.id.btn_camera_confirm).text.toString())
        // Re-capture, capture, confirm: the order a student retakes a photo in.
        camera.findViewById<View>(R.id.btn_camera_re_capture).performClick()
        camera.findViewById<View>(R.id.btn_camera_capture).performClick()
        camera.findViewById<View>(R.id.btn_camera_confirm).performClick()
        // Saving ends in finish(); the clock has to be moved on because frames are held.
        waitWithClock("saved") { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals(name, shadowOf(camera).resultIntent.getStringExtra("pictureName"))
        // A non-empty file shows that the JPEG bytes were written to the given path.
        assertTrue(File(name).length() > 0)
    }

    @Test
    fun submittedPhotoCannotBeRetakenAndCancelReturnsNothing() {
        // The path is never written, because this test only cancels.
        val camera = Robolectric.buildActivity(CameraActivity::class.java,
            Intent(app, CameraActivity::class.java).putExtra("mPhotoName", "/x.jpg").putExtra("hasSubmit", true)).setup().get()
        // Once the answer is submitted, the re-capture button is gone.
        assertEquals(View.GONE, camera.findViewById<View>(R.id.btn_camera_re_capture).visibility)
        camera.findViewById<View>(R.id.iv_camera_back).performClick()
        // Back finishes at once, with no clock needed.
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        // Cancelling sets no result intent.
        assertNull(shadowOf(camera).resultIntent)
    }
}
