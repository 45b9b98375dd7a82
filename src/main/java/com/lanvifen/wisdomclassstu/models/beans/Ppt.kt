/*
 * Holds a list of Pic entries and an integer key that defaults to -2 when omitted.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class Ppt(val key: Int = -2, val pic: List<Pic>)
