/*
 * Recording status snapshot; evaluating simply mirrors isEvaluating as an alias.
 */
package app.workdata

data class WorkDataRecordStatus(
    val volume: Int,
    val percent: Float,
    val isEvaluating: Boolean,
) {
    val evaluating: Boolean get() = isEvaluating
}
