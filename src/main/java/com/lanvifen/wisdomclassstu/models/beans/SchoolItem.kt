/*
 * Immutable record of one school with its city, province and county ids and names, all stored as
 * strings.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class SchoolItem(
    val city_id:String,
    val city_name:String,
    val province_name:String,
    val school_name:String,
    val province_id:String,
    val county_id:String,
    val county_name:String,
    val school_id:String)
