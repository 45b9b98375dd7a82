/*
 * Holds one recording scored by the engine: its span from beginMs to endMs, the fluency,
 * integrity, pronunciation, stress and tone scores with an overall score, and the audio url and
 * local path. errorChars lists Slice spans. audioUrl is the only var, so it can be set after the
 * result is built.
 */
package work.model

import java.util.ArrayList

/**
 * @Description: 引擎解析的录音结果
 *
 */
data class EngineRecordResult(
    val id: String,
    val beginMs: Int,
    val endMs: Int,
    val scoreFluency: Int,
    val scoreIntegrity: Int,
    val scorePronunciation: Int,
    val score: Int,
    val scoreStress: Int,
    val scoreTone: Int,
    var audioUrl: String,
    val recordPath: String,
    val errorChars: ArrayList<Slice>
) {
    /** The host pages send the engine's record id as record_id under this name. */
    val recordId: String get() = id

    override fun toString(): String {
        return "EngineRecordResult(id=$id, beginMs=$beginMs, endMs=$endMs, scoreFluency=$scoreFluency, " +
                "scoreIntegrity=$scoreIntegrity, scorePronunciation=$scorePronunciation, score=$score, " +
                "scoreStress=$scoreStress, scoreTone=$scoreTone, audioUrl=$audioUrl, " +
                "recordPath=$recordPath, errorChars=$errorChars)"
    }
}
