/*
 * Immutable choice cell holding text plus visible and clickable flags.
 */
package app.workdata

data class WorkDataChoiceGridItem(
    val text: String,
    val visible: Boolean,
    val clickable: Boolean,
)
