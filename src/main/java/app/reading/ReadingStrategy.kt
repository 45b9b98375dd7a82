package app.reading

/** Strategy for reading (纠错/领读/速读) flow. */
interface ReadingStrategy {
    /** The high-level mode of this strategy. */
    val mode: ReadingMode
    /** True if strategy expects a user answer to continue. */
    val requiresAnswer: Boolean
    /** Notify answer and decide whether to continue. */
    fun onAnswer(answerIndex: Int): Boolean
    /** True if strategy gives feedback. */
    val hasFeedback: Boolean
    /**
     * In all three strategies kind mirrors mode: CORRECT is 纠错, FOLLOW is 领读 and SPEED is 速读.
     */
    val kind: ReadingKind

    /**
     * Each call builds a new instance, so stateful strategies such as CorrectionStrategy never
     * share their answer count.
     */
    companion object Factory {
        fun createCorrectionStrategy(): CorrectionStrategy {
            return CorrectionStrategy()
        }

        fun createFollowStrategy(): FollowStrategy {
            return FollowStrategy()
        }

        fun createSpeedStrategy(): SpeedStrategy {
            return SpeedStrategy()
        }
    }
}
