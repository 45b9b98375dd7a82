/*
 * Data for one read-sentence task, the kind WorkManager.readSentence loads: its id, work info,
 * audio path and items.
 */
package work.model

/**
 * @Description: 句子读写私有数据
 *
 */
data class ReadSentenceEntity(
    val workId: String,
    val workInfo: WorkInfo,
    val audioPath: String,
    val content: List<ReadSentenceItem>
) {
    override fun toString(): String {
        return "ReadSentenceEntity(workId=$workId, workInfo=$workInfo, audioPath=$audioPath, content=$content)"
    }
}
