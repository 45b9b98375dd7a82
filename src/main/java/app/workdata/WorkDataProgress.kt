/*
 * Holds four unvalidated integers as current/total and currentCount/totalCount pairs.
 */
package app.workdata

data class WorkDataProgress(
    val current: Int,
    val total: Int,
    val currentCount: Int,
    val totalCount: Int,
)
