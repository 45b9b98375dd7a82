/*
 * A span from start to end, used in EngineRecordResult.errorChars.
 */
package work.model

/**
 * 音频片段
 */
data class Slice(
    val start: Int,
    val end: Int
) {
    override fun toString(): String {
        return "Slice(start=$start, end=$end)"
    }
}
