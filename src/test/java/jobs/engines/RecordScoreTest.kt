/*
 * Runs the app's recording stack against the stock server config, where slot 0 resolves to a Skegn
 * engine. It covers scoring, cancelling, word phonetics, paragraph and multi-answer parsing,
 * LAN-class offline scoring with upload, and error codes. Setup runs start-up, login, stored
 * config and ready engine in that order. Cleanup stops the LAN link, the server and the fake
 * microphone, so no state carries into the next test.
 */
package jobs.engines

import com.lanvifen.wisdomclassstu.engine.SoundEngineManager
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowAudioRecord
import server.SchoolServer
import testing.logIn
import testing.requests
import testing.waitUntil
import java.io.File

/** Record and score on the engine the server's config names (Skegn online), in a LAN class, and the errors. */
@RunWith(RobolectricTestRunner::class)
class RecordScoreTest {
    private lateinit var server: SchoolServer

    @Before
    fun start() {
        // No slot codes, so the server keeps its stock engine choice.
        server = engineServer()
        startUpSoundEngine()
        logIn(server)
        // Recording before the config is stored would run on engines not built from it, so setup
        // waits for the stored value first.
        waitUntil("the engine config") { storedEngineConfig().isNotEmpty() }
        waitUntil("the engine ready") { SoundEngineManager.getInstance().recorder.getEngine(0)?.isReady == true }
    }

    @After
    fun stop() {
        // LAN state is global; stopping it here keeps a LAN-class test from changing how the next
        // test scores.
        LanManager.stop()
        server.stop()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun skegnScoresASentenceSpokenAboveSilence() {
        val speech = recordTake("I like apples very much.", 0, speech = true)
        val silence = recordTake("I like apples very much.", 0, speech = false)
        assertEquals(null, speech.error)
        val result = speech.result!!
        assertEquals("skegn", result._from)
        // Sentence results are split into words with the final full stop removed.
        assertEquals(listOf("I", "like", "apples", "very", "much"), result.words.map { it.text })
        assertTrue("${result.score} > ${silence.result!!.score}", result.score > silence.result!!.score)
        // the scoring cloud keeps the take: the result carries its address
        assertTrue(result.audioUrl, result.audioUrl.startsWith("http://${server.address()}/files/"))
    }

    @Test
    fun aCancelledTakeIsNotScored() {
        val switcher = SoundEngineManager.getInstance().recorder
        microphone(speech = true)
        val take = Take()
        switcher.setCallback(listener(take))
        // Recorded by hand rather than through recordTake, because the take must be cancelled
        // instead of stopped.
        switcher.startRecord("I like apples.", File(RuntimeEnvironment.getApplication().cacheDir, "cancelled.wav").path, 0, 6)
        Thread.sleep(1000)
        switcher.cancelRecord()
        // After the cancel, the real-time pause and the looper idle give any late callback a
        // chance to arrive; no result may come.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(null, take.result)
        // A normal take right after the cancel must still score, showing the cancel left the
        // switcher able to record.
        assertTrue(recordOnSwitcher("I like apples.", 0, speech = true).result!!.score > 0)
    }

    @Test
    fun wordWithPhoneticsParagraphAndOpenAnswersParse() {
        // The phonetic string is set on the switcher before the word take and shows up split into
        // four symbols in the result.
        SoundEngineManager.getInstance().recorder.setPhonetic2("ˈæpl")
        val word = recordOnSwitcher("apple", 2, speech = true).result!!
        assertEquals(listOf("ˈ", "æ", "p", "l"), word.symbols.map { it.text })
        // A single word's overall score equals the score of its only word entry.
        assertEquals(word.score, word.words.single().score)
        assertTrue(word.score > 0)

        // Slot 1 splits results by sentence, so each entry in words is a whole sentence with its
        // punctuation.
        val paragraph = recordOnSwitcher("I like apples. They are sweet.", 1, speech = true).result!!
        assertEquals(listOf("I like apples.", "They are sweet."), paragraph.words.map { it.text })
        assertTrue(paragraph.score > 0)

        // A list goes through startRecordMulti on slot 5, and the result's refText echoes the list
        // in the same order.
        val answers = recordOnSwitcher(listOf("I am fine", "Fine, thanks"), 5, speech = true).result!!
        assertEquals(listOf("I am fine", "Fine, thanks"), answers.refText)
        assertTrue(answers.score > 0)
    }

    @Test
    fun inALanClassTheTakeIsScoredOfflineAndUploadedToTheClassServer() {
        // the class found on the LAN (the discovery datagram names host and port), then entered
        LanManager.hostAddress = "127.0.0.1"
        // Points the LAN link at the test server's own port on loopback before connecting, in
        // place of an address found by discovery.
        LanManager.port = server.port()
        LanManager.connect()

        val take = recordTake("Good morning, everyone.", 0, speech = true)
        assertEquals(null, take.error)
        // In the LAN class the result is flagged as offline speech but still carries a positive
        // score.
        assertTrue(take.result!!.offlineSpeech)
        assertTrue(take.result!!.score > 0)
        // The upload comes after the score and is not part of done, so it is awaited on its own.
        waitUntil("the upload") { take.uploaded != null }
        assertEquals("/student/index/uploads", server.requests("index/uploads").single()["path"])
        assertTrue(take.uploaded!!.audioUrl, take.uploaded!!.audioUrl.startsWith("http://${server.address()}/files/"))
    }

    @Test
    fun inALanClassOpenAnswersAreScoredToo() {
        LanManager.hostAddress = "127.0.0.1"
        LanManager.port = server.port()
        LanManager.connect()

        val answers = recordOnSwitcher(listOf("I am fine", "Fine, thanks"), 5, speech = true)
        assertEquals(null, answers.error)
        assertTrue(answers.result!!.score > 0)
    }

    @Test
    fun errorsReachTheListener() {
        // Text that is only whitespace counts as empty: no audio is scored and the error carries
        // code 1000001.
        val empty = recordTake("  ", 0, speech = true)
        assertEquals(1000001, empty.errorId)
        assertTrue(empty.error!!.contains("TEXT EMPTY"))

        val broken = recordTake("I like apples.", 0, speech = true, failingMic = true)
        // The failing microphone returns an error on every read; the error message is the
        // assertion message, so a wrong code shows it.
        assertEquals(broken.error, 1000007, broken.errorId)
    }
}
