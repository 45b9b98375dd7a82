package jobs.reading

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.SchoolServer
import testing.logIn
import testing.waitUntil
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.math.sin

/** The work as BaseOnClassAct.openWorkDetail fetches it (index/cnt) and openWorkByType hands it to launchAndFinish. */
fun workIntent(workId: String, type: Int, cls: Class<out Activity>): Intent {
    var json: String? = null
    HttpRequestApi.getInstance().post(ApiUrls.workDetailUrl(), hashMapOf("id" to workId, "bagid" to "8001"), { json = it })
    waitUntil("work $workId") { json != null }
    return Intent(RuntimeEnvironment.getApplication(), cls).putExtra("json", json).putExtra("type", type)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/** Logs in, grants the microphone, feeds a voice-like tone to every recording, and lets every audio "play" for 10 s. */
fun prepareStudent(server: SchoolServer): String {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    ShadowAudioRecord.setSourceProvider { voice() }
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
    return logIn(server)
}

private fun voice() = object : ShadowAudioRecord.AudioRecordSource {
    var n = 0L
    private fun sample() = (8000 * sin(2 * Math.PI * 220 * (n++) / 16000.0)).toInt()
    override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
        for (i in 0 until size) a[off + i] = sample().toShort()
        return size
    }
    override fun readInByteArray(a: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
        var i = 0
        while (i + 1 < size) {
            val s = sample(); a[off + i] = (s and 0xff).toByte(); a[off + i + 1] = (s shr 8).toByte(); i += 2
        }
        return size
    }
    override fun readInDirectBuffer(b: ByteBuffer, size: Int, blocking: Boolean): Int {
        val a = ByteArray(size); readInByteArray(a, 0, size, blocking); b.put(a); return size
    }
}

/** Lets [ms] of app time pass on the main looper, in small steps so engine and network threads can answer. */
fun pass(ms: Long) {
    var left = ms
    while (left > 0) {
        val step = minOf(left, 100L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        Thread.sleep(5)
        left -= step
    }
}

/** Runs app time until [condition] holds. */
fun passUntil(what: String, maxMs: Long = 30000, condition: () -> Boolean) {
    var t = 0L
    while (!condition()) {
        if (t > maxMs) throw AssertionError("timed out waiting for $what")
        pass(100); t += 100
    }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Picks a reading mode in the ChooseModeDialog. */
fun chooseMode(follow: Boolean) {
    latestDialog()!!.findViewById<View>(
        if (follow) WisdomClassViewIds.choose_mode_layout_follow else WisdomClassViewIds.choose_mode_layout_speed
    ).performClick()
}

/** What the work templates asked of the ports BaseWorkAct.initEvaluator registered (the real ones still do the work). */
class PortLog {
    val played = ArrayList<String>()      // "original" or "own" per playback started
    val results = ArrayList<work.model.EngineRecordResult>()

    /** Wraps the recorder and player that WorkManager holds; call after the permission was granted. */
    fun watch(): PortLog {
        val rec = app.resource.WorkManager.recorder
        val player = app.resource.WorkManager.audioPlayer
        app.resource.WorkManager.recorder = object : app.recorder.Recorder by rec {
            override fun start(text: String, filePath: String, timeoutMs: Long, listener: app.recorder.Recorder.RecorderListener) =
                rec.start(text, filePath, timeoutMs, object : app.recorder.Recorder.RecorderListener by listener {
                    override fun onResult(code: Int, result: work.model.EngineRecordResult, filePath: String?) {
                        results.add(result); listener.onResult(code, result, filePath)
                    }
                })
        }
        app.resource.WorkManager.audioPlayer = object : app.speech.SpeechPlayer by player {
            override fun startPlayback(text: String, from: Int, to: Int, listener: app.speech.SpeechPlayer.PlaybackListener) {
                played.add("original"); player.startPlayback(text, from, to, listener)
            }
            override fun playPreview(text: String, listener: app.speech.SpeechPlayer.PlaybackListener) {
                played.add("own"); player.playPreview(text, listener)
            }
        }
        return this
    }
}
