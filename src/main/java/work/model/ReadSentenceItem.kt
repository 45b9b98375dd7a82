/*
 * One read-sentence item: its audio span from audioStart to audioStart plus audioDuration, its
 * text and translation, and an id.
 */
package work.model

/**
 * @Description: 句子读写题干
 *
 */
data class ReadSentenceItem(
    val audioStart: Int,
    val audioDuration: Int,
    val text: String,
    val translation: String,
    val id: String
) {
    override fun toString(): String {
        return "ReadSentenceItem(audioStart=$audioStart, audioDuration=$audioDuration, text=$text, " +
                "translation=$translation, id=$id)"
    }
}
