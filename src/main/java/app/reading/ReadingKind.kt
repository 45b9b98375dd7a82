package app.reading

/** Strategy type label for reading flow. */
enum class ReadingKind {
    /**
     * The constant names are the labels themselves, so name returns the label text.
     */
    纠错,

    领读,

    速读,
}
