package jobs.engines

import com.lanvifen.engine.singsound.SSoundEngine
import com.lanvifen.engine.skegn.SkegnEngine
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import server.SchoolServer
import testing.logIn
import testing.requests
import testing.waitUntil

/** The engine config comes from the server after login and the switcher picks the engine it names per slot. */
@RunWith(RobolectricTestRunner::class)
class EngineSetupTest {
    private lateinit var server: SchoolServer

    @Before
    fun start() {
        // this school scores sentences with SingSound online, words with Skegn "offline" (scored as online outside a LAN class), paragraphs with Skegn online
        server = engineServer("word" to "11", "sentence" to "22", "paragraph" to "12", "multiAnswer" to "12")
    }

    @After
    fun stop() { server.stop(); ShadowAudioRecord.clearSource() }

    @Test
    fun configFetchedAfterLoginPicksTheEnginePerSlotAndScores() {
        // logged in while the app still has the school's public address, then the LAN server is found
        // (LanSearchingActivity.enterNextScreen starts the sound engine again on its address)
        val uid = logIn(server)
        startUpSoundEngine()
        waitUntil("the engine config") { storedEngineConfig().contains("\"sentence\":22") }
        val sent = server.requests("index/getapiconf").single()
        assertEquals(listOf(uid, "1.6", "Android", "wisestu"), listOf(sent["uid"], sent["v"], sent["os"], sent["product"]))
        assertTrue(sent["token"]!!.isNotEmpty())

        val switcher = SoundEngineManager.getInstance().recorder
        waitUntil("the engines ready") { switcher.getEngine(0)?.isReady == true && switcher.getEngine(2)?.isReady == true }
        assertTrue(switcher.getEngine(0) is SSoundEngine)   // sentence
        assertTrue(switcher.getEngine(2) is SkegnEngine)    // word
        assertTrue(switcher.getEngine(1) is SkegnEngine)    // paragraph

        val speech = recordTake("I like apples very much.", 0, speech = true)
        val silence = recordTake("I like apples very much.", 0, speech = false)
        assertEquals(null, speech.error)
        assertEquals("singsound", speech.result!!._from)
        assertTrue(speech.result!!.audioUrl, speech.result!!.audioUrl.startsWith("http://${server.address()}/files/"))
        assertTrue("${speech.result!!.score} > ${silence.result!!.score}", speech.result!!.score > silence.result!!.score)

        val word = recordTake("apple", 2, speech = true).result!!
        assertEquals("skegn", word._from)

        // the next start-up builds its engines from the stored config before any request
        startUpSoundEngine()
        val again = SoundEngineManager.getInstance().recorder
        waitUntil("the stored SingSound engine ready") { (again.getEngine(0) as? SSoundEngine)?.isReady == true }
    }
}
