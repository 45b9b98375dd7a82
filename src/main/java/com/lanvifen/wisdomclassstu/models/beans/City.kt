/*
 * Holds a city, its province_id link, and its nested counties.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class City(
        val id: String,
        val province_id: String,
        val name: String,
        val key: String,
        val county: List<County>
)
