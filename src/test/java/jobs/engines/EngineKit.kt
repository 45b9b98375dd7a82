/*
 * Test helpers that start the school server, optionally with a changed engine choice, start the
 * app's sound engine against it, and feed Robolectric's AudioRecord a generated microphone signal.
 * They record takes three ways: through VoiceRecorder as the work screens do, on one bare engine,
 * or through the SoundEngineManager switcher. Every recording path installs the microphone first
 * and registers a listener that fills a Take. It then starts the take, lets it end, and pumps the
 * main looper until the Take holds a result or an error. The server address goes into ApiUrls, so
 * later app requests reach this server.
 */
package jobs.engines

import com.google.gson.JsonParser
import com.lanvifen.engine.RecordEngineFactory
import com.lanvifen.engine.RecordCallback
import com.lanvifen.engine.RecordEngineImp
import android.os.Handler
import android.os.Looper
import com.lanvifen.engine.RecordResult
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.util.VoiceRecorder
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import server.SchoolServer
import testing.startSchoolServer
import testing.waitUntil
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** The server, with the school's engine choice (whichSDK codes per slot) when given. */
fun engineServer(vararg whichSDK: Pair<String, String>): SchoolServer {
    // With no slot codes, the stock server is used unchanged; otherwise the stub data is copied,
    // edited and served from a temp file.
    if (whichSDK.isEmpty()) return startSchoolServer()
    val db = JsonParser.parseString(File("stubs/server/school-data.json").readText()).asJsonObject
    // Only the first engineConfig entry is edited. Each pair overwrites or adds one whichSDK
    // property, so ("sentence" to "22") sets whichSDK.sentence to the string "22" and leaves the
    // other slots as the stub has them.
    val sdk = db.getAsJsonArray("engineConfig")[0].asJsonObject.getAsJsonObject("whichSDK")
    for ((slot, code) in whichSDK) sdk.addProperty(slot, code)
    // The edited JSON goes to a fresh temp file that is removed when the JVM exits, so the stub
    // file on disk is never changed.
    val file = File.createTempFile("school-data", ".json").apply { writeText(db.toString()); deleteOnExit() }
    val server = SchoolServer.start(0, file)
    // Points the app's LAN address at this server so the config and scoring requests made after
    // start-up reach it.
    ApiUrls.setLanIp(server.address())
    return server
}

/** The app's start-up with the LAN server's address stored (EkwWisdomStuApp.initModules). */
fun startUpSoundEngine() = EkwWisdomStuApp.getInstance().initSoundEngine(ApiUrls.getSoundEngineConfigUrl())

/**
 * Mode 0 is MODE_PRIVATE. The "" default keeps the !! from throwing, so an empty string means no
 * config has been stored yet, which callers poll on.
 */
fun storedEngineConfig(): String = RuntimeEnvironment.getApplication()
    .getSharedPreferences("ENGLINE_CONFIG", 0).getString("RECORD_CONFIG", "")!!

/** The microphone: 1.5 s of voiced syllables (220 Hz, about -12 dBFS) then silence, or silence throughout. */
fun microphone(speech: Boolean, failing: Boolean = false) {
    // Each call replaces the source on the shadow, so the latest microphone() call decides what
    // every later AudioRecord read returns.
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        // The sample counter lives in the source, not in the read, so the waveform carries on
        // across reads; each new take needs a new microphone() call to start from zero.
        var n = 0L
        override fun readInByteArray(b: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            if (failing) return -3 // AudioRecord.ERROR_INVALID_OPERATION
            // Fills size/2 samples of 16-bit PCM; the time base is 16000 samples per second.
            // Voiced runs are samples 0–3999, 5280–9279, 10560–14559, 15840–19839 and 21120–23999,
            // giving five bursts with the last one cut at 1.5 s.
            for (i in 0 until size / 2) {
                val t = n++
                val on = speech && t < 24000 && (t % 5280) < 4000
                // The peak is 8000 of 32767, about a quarter of full scale, which is the -12 dBFS
                // in the doc comment.
                val v = if (on) (8000 * Math.sin(2 * Math.PI * 220 * t / 16000.0)).toInt() else 0
                // Samples are written low byte first. shr is arithmetic and toByte keeps the low 8
                // bits, so negative samples encode as two's complement.
                b[offset + 2 * i] = v.toByte(); b[offset + 2 * i + 1] = (v shr 8).toByte()
            }
            // Reports every requested byte as filled, so the recorder never sees a short read.
            return size
        }
    })
}

/** What a screen's VoiceRecorder listener received. */
class Take {
    /**
     * Set by the score callback; it may stay null if only an error arrives.
     */
    var result: RecordResult? = null
    /**
     * Set only by the upload callback, which can come after the score. done ignores it, so callers
     * wait for it separately.
     */
    var uploaded: RecordResult? = null
    var error: String? = null
    var errorId = 0
    /**
     * A take counts as finished on the first score or error; waiting code polls this.
     */
    val done get() = result != null || error != null
}

/** Records [text] the way the work screens do (VoiceRecorder: start, the countdown's end stops it) and waits for the answer. */
fun recordTake(text: String, slotTag: Int, speech: Boolean, failingMic: Boolean = false): Take {
    // The microphone has to be installed before recording starts, or the first reads would come
    // from the previous source.
    microphone(speech, failingMic)
    val take = Take()
    val recorder = VoiceRecorder()
    // Only the score, upload and error callbacks are recorded; progress and the finished callback
    // are ignored.
    recorder.setListener(object : VoiceRecorder.RecordListener {
        override fun onProgress(progress: Float, volume: Int) {}
        override fun onResult2(result: RecordResult?, quesId: String?, tkqColValue: String?, audioUrl: String?, effective: Int) { take.result = result }
        override fun onUploadFinished2(result: RecordResult) { take.uploaded = result }
        override fun onRecordFinished() {}
        override fun onError(errorMsg: String?, errorId: Int, echelon: RecordEngineFactory.RecordEngineType?, effective: Int) {
            take.error = errorMsg; take.errorId = errorId
        }
    })
    // The nanoTime suffix gives each take its own wav file in the cache dir, so repeated takes in
    // one test never share a file.
    val wav = File(RuntimeEnvironment.getApplication().cacheDir, "take${System.nanoTime()}.wav").path
    // No stop call follows: the recorder's own countdown ends the take. The wait below must cover
    // that countdown plus scoring.
    recorder.startRecording(2000, text, wav, slotTag, 6)
    // the clock runs: the recorder's countdown ends the take, delayed answers arrive
    waitUntil("the score", 20000) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); take.done }
    return take
}

/** Records on one engine the way the switcher drives it (startRecord, then stopRecord with the screen's handler). */
fun recordOn(engine: RecordEngineImp, text: String, speech: Boolean): Take {
    val wav = File(RuntimeEnvironment.getApplication().cacheDir, "take${System.nanoTime()}.wav").path
    // Slot 0 is passed to the engine directly; the stop call receives the main-looper handler that
    // drive creates.
    return drive(speech, engine::setListener, { engine.startRecord(text, wav, 0, 6) }, { engine.stopRecord(it) })
}

/** Records through the switcher with the screen's RecordCallback, as WisdomBaseActivity and the oral-answer screen do. */
fun recordOnSwitcher(text: Any, slotTag: Int, speech: Boolean): Take {
    // Uses whatever recorder the manager holds at call time, so it follows the most recent
    // startUpSoundEngine().
    val switcher = SoundEngineManager.getInstance().recorder
    val wav = File(RuntimeEnvironment.getApplication().cacheDir, "take${System.nanoTime()}.wav").path
    // A List argument goes to startRecordMulti, with its elements assumed to be Strings. Anything
    // else is cast to String, so another type throws ClassCastException before recording starts.
    @Suppress("UNCHECKED_CAST")
    return drive(speech, switcher::setCallback,
        { if (text is List<*>) switcher.startRecordMulti(text as List<String>, wav, slotTag, 6) else switcher.startRecord(text as String, wav, slotTag, 6) },
        { switcher.stopRecord(it) })
}

/**
 * Shared sequence for recordOn and recordOnSwitcher. Order matters: microphone, then listener,
 * then start, so no read or callback comes before it is ready; then a real-time wait, a stop, and
 * looper pumping until the Take is done.
 */
private fun drive(speech: Boolean, listen: (RecordCallback) -> Unit, start: () -> Unit, stop: (Handler) -> Unit): Take {
    microphone(speech)
    val take = Take()
    listen(listener(take))
    start()
    // A real 2 s pause while the recording thread reads the microphone; it covers the 1.5 s of
    // voiced samples before the stop.
    Thread.sleep(2000)
    // The handler is bound to the main looper, so whatever the engine posts through it only runs
    // when the wait below idles that looper.
    stop(Handler(Looper.getMainLooper()))
    waitUntil("the score", 20000) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); take.done }
    return take
}

/** The screen's RecordCallback, noting what comes to [take]. */
fun listener(take: Take): RecordCallback {
    // Only onResult and onError write to the Take; every other callback is ignored. An error sets
    // the message and code together.
    return object : RecordCallback {
        override fun onPrepared(eType: RecordEngineFactory.RecordEngineType?, prepareMs: Long) {}
        override fun onStartEvaluate(titleText: String?, countDown: Boolean) {}
        override fun onStartRecord() {}
        override fun onResult(recordResult: RecordResult?, id: String?, filepath: String?, extra: String?, recordDur: Int) { take.result = recordResult }
        override fun onVolume(volume: Int) {}
        override fun onUploadFinished(recordResult: RecordResult?, error: String?, fileId: Long, fileSize: Long) {}
        override fun onStatistical_Skegn(json: String?, recordResult: RecordResult?) {}
        override fun onError(error: String?, code: Int, eType: RecordEngineFactory.RecordEngineType?, chivoxType: Int) { take.error = error; take.errorId = code }
    }
}
