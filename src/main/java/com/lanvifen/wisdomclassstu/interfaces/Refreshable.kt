/*
 * Single-method contract for anything that can be told to refresh itself.
 */
package com.lanvifen.wisdomclassstu.interfaces

interface Refreshable {
    fun refresh()
}
