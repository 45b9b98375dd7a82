/*
 * Bundles three nested string lists, one, two and three levels deep, with three integer indices,
 * all fixed at construction.
 */
package com.lanvifen.wisdomclassstu.act.login

class AreaData(val provinceList: ArrayList<String>, val cityList: ArrayList<ArrayList<String>>,
               val countyList: ArrayList<ArrayList<ArrayList<String>>>, val provinceIndex: Int,
               val cityIndex: Int, val countyIndex: Int)
