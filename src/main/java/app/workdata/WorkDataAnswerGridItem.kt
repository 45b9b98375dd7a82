/*
 * Immutable answer-grid cell holding its text and whether it is shown.
 */
package app.workdata

data class WorkDataAnswerGridItem(
    val text: String,
    val visible: Boolean,
)
