/*
 * Value pair naming the source and target item indexes of a move.
 */
package app.workdata

data class WorkDataMoveAnim(
    val fromItemIndex: Int,
    val toItemIndex: Int,
)
