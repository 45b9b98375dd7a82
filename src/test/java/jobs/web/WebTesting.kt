package jobs.web

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import testing.waitUntil
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The device camera in the tests: its shutter gives a real JPEG picture (Robolectric's camera gives an empty one). */
@Implements(Camera::class)
class JpegCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, out)
        shutter?.onShutter()
        jpeg?.onPictureTaken(out.toByteArray(), null)
    }
}

/**
 * waitUntil for screens holding a LoadingDialog, which spins from its creation on: the tests hold the frames
 * (ShadowChoreographer.setPaused) and move the clock on 20 ms a round, so frames and delayed posts still run.
 */
fun waitWithClock(what: String, timeoutMs: Long = 12000, condition: () -> Boolean) =
    waitUntil(what, timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

/** The texts of the latest toast (the app's toasts carry their own view). */
fun latestToastTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: android.view.View?) {
        if (v is android.widget.TextView) out += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(org.robolectric.shadows.ShadowToast.getLatestToast()?.view)
    return out
}
