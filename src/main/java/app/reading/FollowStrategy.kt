/*
 * Follow mode with fixed settings: no answer is needed and feedback is on.
 */
package app.reading

/** 领读 strategy: never requires answer; gives feedback. */
class FollowStrategy : ReadingStrategy {
    override val mode: ReadingMode = ReadingMode.FOLLOW
    override val requiresAnswer: Boolean = false
    /**
     * Returns false for every index and keeps no answer state.
     */
    override fun onAnswer(answerIndex: Int): Boolean = false
    override val hasFeedback: Boolean = true
    override val kind: ReadingKind
        get() = ReadingKind.领读
}
