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
    /**
     * Example output: WorkInfo(name=Unit 1, canBack=true, doCount=2).
     */
    override fun toString(): String {
        return "WorkInfo(name=$name, canBack=$canBack, doCount=$doCount)"
    }
}
