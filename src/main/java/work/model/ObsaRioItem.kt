/*
 * One sentence-making item: a sample, its text, a list of words, a start and a duration, and an
 * id.
 */
package work.model

/**
 * @Description: 造句题数据
 *
 */
data class ObsaRioItem(
    val sample: String,
    val text: String,
    val words: List<String>,
    val start: Int,
    val duration: Int,
    val id: String
) {
    override fun toString(): String {
        return "ObsaRioItem(sample=$sample, text=$text, words=$words, start=$start, " +
                "duration=$duration, id=$id)"
    }
}
