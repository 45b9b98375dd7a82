package jobs.homework

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import server.SchoolServer
import testing.logIn
import testing.waitUntil
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.math.sin

/** The work as BaseOnClassAct.openWorkDetail fetches it (index/cnt) and openWorkByType hands it over. */
fun workIntent(server: SchoolServer, workId: String, type: Int, cls: Class<out Activity>): Intent {
    var json: String? = null
    HttpRequestApi.getInstance().post(ApiUrls.workDetailUrl(), hashMapOf("id" to workId, "bagid" to "8001"), { json = it })
    waitUntil("work $workId") { json != null }
    return Intent(RuntimeEnvironment.getApplication(), cls).putExtra("json", json).putExtra("type", type)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/** Logs in, grants the microphone and feeds a voice-like tone to every recording. */
fun prepareStudent(server: SchoolServer): String {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    ShadowAudioRecord.setSourceProvider { voice() }
    // every model-audio URL of the works plays as a 1.5 s clip
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 10) }
    return logIn(server)
}

private fun voice() = object : ShadowAudioRecord.AudioRecordSource {
    var n = 0L
    override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
        for (i in 0 until size) a[off + i] = (8000 * sin(2 * Math.PI * 220 * (n++) / 16000.0)).toInt().toShort()
        return size
    }
    override fun readInByteArray(a: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
        var i = 0
        while (i + 1 < size) {
            val s = (8000 * sin(2 * Math.PI * 220 * (n++) / 16000.0)).toInt()
            a[off + i] = (s and 0xff).toByte(); a[off + i + 1] = (s shr 8).toByte(); i += 2
        }
        return size
    }
    override fun readInDirectBuffer(b: ByteBuffer, size: Int, blocking: Boolean): Int {
        val a = ByteArray(size); readInByteArray(a, 0, size, blocking); b.put(a); return size
    }
}

/** Lets [ms] of app time pass on the main looper, in small steps so engine threads (wall clock) can answer. */
fun pass(ms: Long) {
    var left = ms
    while (left > 0) {
        val step = minOf(left, 100L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        Thread.sleep(10)
        left -= step
    }
}

/** Runs app time until [condition] holds; gives up after [maxMs] of app time and at least 10 s on the wall clock. */
fun passUntil(what: String, maxMs: Long = 30000, condition: () -> Boolean) {
    var t = 0L
    val start = System.currentTimeMillis()
    while (!condition()) {
        if (t > maxMs && System.currentTimeMillis() - start > 10000) throw AssertionError("timed out waiting for $what")
        pass(100); t += 100
    }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Picks a reading mode in the ChooseModeDialog ("follow" or "speed"). */
fun chooseMode(follow: Boolean) {
    val d = latestDialog()!!
    d.findViewById<View>(if (follow) WisdomClassViewIds.choose_mode_layout_follow else WisdomClassViewIds.choose_mode_layout_speed)
        .performClick()
}

fun uid(): String = EkwWisdomStuApp.getInstance().uid

/** Confirms the latest CommonAlertDialog (e.g. the controller's "submit?" hint). */
fun confirmLatestAlert() {
    latestDialog()!!.findViewById<View>(WisdomClassViewIds.alert_btn_confirm).performClick()
}

/** Waits out the app's 500 ms click throttle, which runs on the wall clock. */
fun tap(v: View) { Thread.sleep(550); v.performClick() }

/** Texts of the app's latest (custom-view) toast. */
fun toastTexts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View?) {
        if (v is android.widget.TextView) out += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(org.robolectric.shadows.ShadowToast.getLatestToast()?.view)
    return out
}

private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

/** Starts a screen as the host does (create, start, resume); [closeScreens] ends it after the test. */
fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

/** Ends the screens a test left open, so their players and the shared engine do not run into the next test. */
fun closeScreens() {
    screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    screens.clear()
}
