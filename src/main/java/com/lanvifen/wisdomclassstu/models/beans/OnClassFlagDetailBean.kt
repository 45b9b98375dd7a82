/*
 * Pairs a type name and a Long time with an integer flags value.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class OnClassFlagDetailBean(
        val typename: String,
        val time: Long,
        val flags: Int
)
