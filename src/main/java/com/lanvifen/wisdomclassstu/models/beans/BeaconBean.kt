/*
 * Immutable holder pairing an Int status with a single Data value.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class BeaconBean(
        val status: Int,
        val data: Data
)
