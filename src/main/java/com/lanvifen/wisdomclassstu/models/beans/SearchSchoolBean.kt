/*
 * Wraps a list of SchoolItem entries with two integer counters, current and total.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class SearchSchoolBean(val current:Int,val total:Int,val list:List<SchoolItem>)
