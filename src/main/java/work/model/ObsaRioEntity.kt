/*
 * Data for one sentence-making task: its id, a mutable list of items, its audio and its work info.
 */
package work.model

/**
 * @Description: 造句题的私有数据
 *
 */
data class ObsaRioEntity(
    val workId: String,
    val content: MutableList<ObsaRioItem>,
    val audio: String,
    val workInfo: WorkInfo
) {
    override fun toString(): String {
        return "ObsaRioEntity(workId=$workId, content=$content, audio=$audio, workInfo=$workInfo)"
    }
}
