/*
 * Immutable value holder grouping status, lockscreen number, ParallelWork and extra info.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class Data (
    val status: String,
    val lockscreen: Int,
    val parallelWork: ParallelWork,
    val extraInfo: String
)
