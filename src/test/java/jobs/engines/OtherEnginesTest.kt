/*
 * Builds the Chivox and Altemex engines straight from RecordEngineFactory, with no server config.
 * Each engine records the same text once with voiced input and once with silence. The tests check
 * the result's source tag, that speech scores above silence, and that Altemex turns digits into
 * words. Cleanup clears the AudioRecord source so the next test starts without a microphone.
 */
package jobs.engines

import com.lanvifen.engine.RecordEngineFactory
import com.lanvifen.engine.RecordEngineFactory.RecordEngineType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import testing.waitUntil

/** The two engines the factory builds besides Skegn and SingSound (Chivox, Altemex) record, score and parse. */
@RunWith(RobolectricTestRunner::class)
class OtherEnginesTest {
    @After
    fun stop() = ShadowAudioRecord.clearSource()

    /**
     * Creates the engine with fixed arguments and blocks until it reports ready, so a test only
     * records on a ready engine; a test fails if readiness never comes.
     */
    private fun engine(type: RecordEngineType) = RecordEngineFactory.createRecord(type, RuntimeEnvironment.getApplication(),
        1.6f, "YOUR_APP_KEY:YOUR_SECRET_KEY", "B", false, null).also { e -> waitUntil("$type ready") { e.isReady } }

    @Test
    fun chivoxScoresASentenceSpokenAboveSilence() {
        val chivox = engine(RecordEngineType.kChivox)
        // The same engine object records both takes one after the other, so the second take also
        // checks that the engine can record again after a finished take.
        val speech = recordOn(chivox, "I like apples very much.", speech = true)
        val silence = recordOn(chivox, "I like apples very much.", speech = false)
        assertEquals(null, speech.error)
        assertEquals("chivox", speech.result!!._from)
        // Putting both scores in the assertion message shows the numbers if speech fails to beat
        // silence.
        assertTrue("${speech.result!!.score} > ${silence.result!!.score}", speech.result!!.score > silence.result!!.score)
    }

    @Test
    fun altemexSpellsNumbersOutAndScoresSpeechAboveSilence() {
        val altemex = engine(RecordEngineType.kAltemex)
        val speech = recordOn(altemex, "2 cats and 12 dogs", speech = true)
        val silence = recordOn(altemex, "2 cats and 12 dogs", speech = false)
        assertEquals(null, speech.error)
        assertEquals("altemex", speech.result!!._from)
        // The words in the result carry the spelled-out text: "2" comes back as "two" and "12" as
        // "twelve", while the other words stay as given.
        assertEquals("two cats and twelve dogs", speech.result!!.words.joinToString(" ") { it.text })
        assertTrue("${speech.result!!.score} > ${silence.result!!.score}", speech.result!!.score > silence.result!!.score)
    }
}
