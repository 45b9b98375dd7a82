/*
 * Immutable holder for an id, a name, two key strings and a City list.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class AllAreaBean(val id: String,
                       val name: String,
                       val key: String,
                       val allkey: String,
                       val city: List<City>)
