package app.reading

/** Strategy type for reading flow. */
enum class ReadingMode {
    /** 纠错 */
    CORRECT,

    /** 领读 */
    FOLLOW,

    /** 速读 */
    SPEED,
}
