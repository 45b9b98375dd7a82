/*
 * Wraps one EngineRecordResult as a single answer entry.
 */
package work.model

/**
 * @Description: 答案
 *
 */
data class UserAnswerItem(
    val answer: EngineRecordResult
) {
    override fun toString(): String {
        return "UserAnswerItem(answer=$answer)"
    }
}
