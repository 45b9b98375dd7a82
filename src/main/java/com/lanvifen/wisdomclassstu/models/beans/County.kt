/*
 * Holds one county, linked back to its city through city_id.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class County(
        val id: String,
        val city_id: String,
        val name: String
)
