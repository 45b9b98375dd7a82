/*
 * Immutable record of three integers (status, result, score) plus a biz string.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class SubmitResult(
    val status: Int,
    val result: Int,
    val score: Int,
    val biz: String
)
