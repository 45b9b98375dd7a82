package app.reading

/** 速读 strategy: never requires answer; gives no feedback. */
class SpeedStrategy : ReadingStrategy {
    override val mode: ReadingMode = ReadingMode.SPEED
    override val requiresAnswer: Boolean = false
    override fun onAnswer(answerIndex: Int): Boolean = false
    /**
     * This is the only strategy without feedback, and otherwise it matches FollowStrategy.
     */
    override val hasFeedback: Boolean = false
    override val kind: ReadingKind
        get() = ReadingKind.速读
}
