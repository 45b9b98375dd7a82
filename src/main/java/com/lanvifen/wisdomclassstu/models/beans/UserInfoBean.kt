/*
 * Immutable holder of a user's profile fields, each kept as a String.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class UserInfoBean(
    val username: String,
    val nicename: String,
    val sex: String,
    val avatar: String,
    val birthday: String,
    val school: String,
    val classes: String,
    val userPhone: String,
)
