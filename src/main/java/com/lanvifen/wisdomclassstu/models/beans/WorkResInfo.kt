/*
 * Plain record of a resource: title, target URL, cover image, file path, Double size and biz.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class WorkResInfo(
    val title: String,
    val targetUrl: String,
    val coverImage: String,
    val filepath: String,
    val size: Double,
    val biz: String,
)
