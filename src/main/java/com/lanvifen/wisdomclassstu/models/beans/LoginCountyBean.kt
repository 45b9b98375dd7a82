package com.lanvifen.wisdomclassstu.models.beans

/**
 * @des 定位城市Bean
 */
data class LoginCountyBean(
        val city_id: String,
        val name: String,
        val county_id: String)
