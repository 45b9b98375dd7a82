/*
 * Fetches the area list from the server with an empty parameter map and hands it to the UI through
 * LiveData, in two shapes.
 */
package com.lanvifen.wisdomclassstu.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.AllAreaBean
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import common.utils.json.parser.JsonParser

class AreaViewModel : ViewModel() {
  private val areaLiveData = MutableLiveData<NetBaseBean<ArrayList<AllAreaBean>>>()

  /**
   * Reuses one LiveData across calls, so every call returns the same object and observers see each
   * new result. Code 0 carries the parsed list, and code 1 carries the error message with a null
   * list.
   */
  fun loadAreas(): LiveData<NetBaseBean<ArrayList<AllAreaBean>>> {
    HttpRequestApi.factory.create().post(
      ApiUrls.areaListUrl, HashMap(),
      success = { result ->
        areaLiveData.value =
          NetBaseBean(0, "", JsonParser.parseList(result, AllAreaBean::class.java) as ArrayList<AllAreaBean>)
      },
      fail = { code, errorMsg ->
        areaLiveData.value = NetBaseBean(1, errorMsg, null)
      }
    )
    return areaLiveData
  }

  /**
   * Makes a new LiveData per call and signals failure only by posting null, with no error message.
   */
  fun fetchAreaList(): LiveData<ArrayList<AllAreaBean>> {
    val areaListLiveData = MutableLiveData<ArrayList<AllAreaBean>>()
    HttpRequestApi.factory.create().post(ApiUrls.areaListUrl, HashMap(), { result ->
      areaListLiveData.value = JsonParser.parseList(result, AllAreaBean::class.java) as ArrayList<AllAreaBean>
    }) { _, _ ->
      areaListLiveData.value = null
    }

    return areaListLiveData
  }
}
