/*
 * Toast message value: an integer type code plus its text.
 */
package app.workdata

data class WorkDataToast(
    val type: Int,
    val text: String,
)
