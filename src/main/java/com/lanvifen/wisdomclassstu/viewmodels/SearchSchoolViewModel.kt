/*
 * Pages through a server school search, posting every result to one LiveData. searchSchool
 * restarts at page 1 and remembers the keyword that loadNextPage reuses. Codes: 0 is a first page,
 * 1 a later page with more left, 2 the last page, and -1 a failure with the error message.
 */
package com.lanvifen.wisdomclassstu.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baidu.location.BDLocation
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.models.beans.SearchSchoolBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import common.utils.json.parser.JsonParser

class SearchSchoolViewModel : ViewModel() {
  private var pageIndex = 1
  /**
   * Before any searchSchool call, loadNextPage sends this literal text as the key.
   */
  private var keyWord = "null"
  private var resultLiveData = MutableLiveData<NetBaseBean<SearchSchoolBean>>()

  fun getSearchResult(): LiveData<NetBaseBean<SearchSchoolBean>> = resultLiveData

  fun loadNextPage() {
    // Incremented before sending. On failure it is rolled back only if no later call moved it:
    // page 2 becomes 3, the request fails, and it returns to 2 so the next call asks for page 3
    // again.
    pageIndex++
    val requestedPage = pageIndex
    val map = hashMapOf("key" to keyWord, "page" to "$pageIndex")
    HttpRequestApi.factory.create().post(
      ApiUrls.searchSchoolUrl,
      map,
      success = { result ->
        val bean = JsonParser.parseObject(result, SearchSchoolBean::class.java)
        if (bean.current < bean.total) {
          // More pages remain while current is below total, e.g. current 2 of 5 gives code 1 and 5
          // of 5 gives code 2.
          resultLiveData.value = NetBaseBean(1, keyWord, bean)
        } else {
          resultLiveData.value = NetBaseBean(2, keyWord, bean)
        }
      },
      fail = { _, errorMsg ->
        if (pageIndex == requestedPage) pageIndex--
        resultLiveData.value = NetBaseBean(-1, errorMsg, null)
      }
    )
  }

  /**
   * Resets paging to page 1 and posts code 0. Location fields are sent only when location is
   * non-null.
   */
  fun searchSchool(keyWord: String, location: BDLocation?) {
    pageIndex = 1
    this.keyWord = keyWord
    val map = hashMapOf("key" to keyWord, "page" to "$pageIndex")
    location?.let {
      map["province"] = it.address.province
      map["latitude"] = "${it.latitude}"
      map["longitude"] = "${it.longitude}"
      map["city"] = it.address.city
      map["cityCode"] = it.address.cityCode
    }
    HttpRequestApi.factory.create().post(
      ApiUrls.searchSchoolUrl,
      map,
      success = { result ->
        val bean = JsonParser.parseObject(result, SearchSchoolBean::class.java)
        resultLiveData.value = NetBaseBean(0, keyWord, bean)
      },
      fail = { _, errorMsg ->
        resultLiveData.value = NetBaseBean(-1, errorMsg, null)
      }
    )
  }
}
