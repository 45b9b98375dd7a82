package app.reading

/** 纠错 strategy: requires an answer; onAnswer returns true for the first answer, false for the second, then starts over. */
class CorrectionStrategy : ReadingStrategy {
    override val mode: ReadingMode = ReadingMode.CORRECT
    override val requiresAnswer: Boolean = true
    private var answerCount = 0
    /**
     * answerIndex is ignored, and calls return true, false, true, false because the count resets
     * to 0 after the second answer.
     */
    override fun onAnswer(answerIndex: Int): Boolean {
        answerCount += 1
        return when{
            answerCount > 1 -> {
                answerCount = 0
                false
            }else -> {
                true
            }
        }
    }

    override val hasFeedback: Boolean = true
    override val kind: ReadingKind
        get() = ReadingKind.纠错
}
