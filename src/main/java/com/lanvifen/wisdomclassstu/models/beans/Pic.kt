/*
 * Immutable value pairing an integer number with a url string.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class Pic(val number: Int, val url: String)
