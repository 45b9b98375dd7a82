/*
 * Pairs a url with an MD5 string; omitting either yields the literal text "null", not a Kotlin
 * null.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class StaticResInfoBean(
        val url: String = "null",
        val MD5: String = "null"
)
