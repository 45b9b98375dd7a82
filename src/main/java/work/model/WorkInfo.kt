package work.model

/**
 * @Description: 描述作业信息
 *
 */
data class WorkInfo(
    val name: String,
    val canBack: Boolean,
    val doCount: Int
) {
    /** The work screens read the name as title and canBack as backVisible. */
    val title: String get() = name
    val backVisible: Boolean get() = canBack

    /**
     * Example output: WorkInfo(name=Unit 1, canBack=true, doCount=2).
     */
    override fun toString(): String {
        return "WorkInfo(name=$name, canBack=$canBack, doCount=$doCount)"
    }
}
