/*
 * Single-field data class wrapping an integer score.
 */
package app.workdata

data class WorkDataRecordResult(val score: Int)
