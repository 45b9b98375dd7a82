/*
 * Loads one county's schools and publishes them, sorted by key, through the single LiveData from
 * getSchoolsLiveData, which callers observe because loadSchoolsByCounty returns nothing.
 */
package com.lanvifen.wisdomclassstu.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import common.utils.json.parser.JsonParser

class LocateSchoolViewModel : ViewModel() {
  private val schoolsLiveData = MutableLiveData<NetBaseBean<ArrayList<LocateSchoolBean>>>()

  fun getSchoolsLiveData(): LiveData<NetBaseBean<ArrayList<LocateSchoolBean>>> {
    return schoolsLiveData
  }

  /**
   * Success posts code 0 with the list; failure posts code 1 with the error message and a null
   * list.
   */
  fun loadSchoolsByCounty(countyId: String) {
    val map = hashMapOf("countyId" to countyId)
    HttpRequestApi.factory.create().post(
      ApiUrls.schoolListUrl,
      map,
      success = { result ->
        val schools = JsonParser.parseList(result, LocateSchoolBean::class.java) as ArrayList<LocateSchoolBean>
        if (schools.size > 1) {
          // Only lists of two or more are sorted, and SchoolKeyComparator puts null keys first.
          schools.sortWith(SchoolKeyComparator())
        }
        schoolsLiveData.value = NetBaseBean(0, "", schools)
      },
      fail = { _, errorMsg ->
        schoolsLiveData.value = NetBaseBean(1, errorMsg, null)
      }
    )
  }
}
