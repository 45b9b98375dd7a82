/*
 * An answer: a duration plus a list of UserAnswerItem entries.
 */
package work.model

/**
 * @Description: 答案
 *
 */
data class UserAnswer(
    val duration: Int,
    val content: List<UserAnswerItem>
) {
    override fun toString(): String {
        return "UserAnswer(duration=$duration, content=$content)"
    }
}
