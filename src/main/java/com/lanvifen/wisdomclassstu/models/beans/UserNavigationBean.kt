/*
 * Pairs an icon id with a name; hasBadge is false unless given.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class UserNavigationBean(
    val iconId: Int,
    val name: String,
    val hasBadge: Boolean = false,
)
