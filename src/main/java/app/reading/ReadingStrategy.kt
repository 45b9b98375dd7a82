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
    fun requiresAnswer(): Boolean = requiresAnswer
    fun hasFeedback(): Boolean = hasFeedback
    /**
     * In all three strategies kind mirrors mode: CORRECT is 纠错, FOLLOW is 领读 and SPEED is 速读.
     */
    val kind: ReadingKind

    /**
     * Each call builds a new instance, so stateful strategies such as CorrectionStrategy never
     * share their answer count.
     */
    companion object Schedulers {
        /** Kotlin callers spell the factory ReadingStrategy.factory; Java callers ReadingStrategy.Schedulers. */
        val factory get() = this
        /** 领读 is the default: it plays the original before each recording, as "连词成句后跟读" asks. */
        fun defaultMode(): ReadingStrategy = createFollowStrategy()
        fun followStrategy() = createFollowStrategy()
        fun reading() = createFollowStrategy()
        fun readStrategy() = createSpeedStrategy()
        fun speedReading() = createSpeedStrategy()
        fun correction() = createCorrectionStrategy()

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
