/*
 * Searches schools by keyword and pages through the results, sending every outcome through one
 * LiveData with a status: 0 for a fresh search, 1 when more pages remain, 2 on the last page and
 * -1 on failure. search stores the keyword and resets page to 1. loadNextPage reuses that keyword
 * and the page counter, so paging follows whichever query search last set.
 */
package com.lanvifen.wisdomclassstu.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baidu.location.BDLocation
import com.lanvifen.http.JsonBuilder
import com.lanvifen.wisdomclassstu.api.ApiEndpoints
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.utils.HttpClient.HttpCallback
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.models.beans.SearchSchoolBean

class SearchSchoolModel : ViewModel() {
    private var keyWord = "null"
    private var page = 1
    private var resultLiveData = MutableLiveData<NetBaseBean<SearchSchoolBean>>()

    fun observeResult(): LiveData<NetBaseBean<SearchSchoolBean>> = resultLiveData

    /**
     * page is raised before the request, so the first call after search fetches page 2. It is
     * lowered again on failure, so a retry fetches the failed page.
     */
    fun loadNextPage() {
        page++
        val requestedPage = page
        HttpClient().request(ApiEndpoints.searchSchoolUrl(), hashMapOf(
                "key" to keyWord,
                "page" to page.toString()
        ), 6667, object : HttpCallback {
            override fun onSuccess(result: String, where: Int) {
                val bean = JsonBuilder.toObject(result, SearchSchoolBean::class.java)
                //page less than page num
                if (bean.current < bean.total)
                    // On success the message slot carries the keyword rather than an error. For
                    // example, current 2 of total 5 gives status 1, and current 5 of 5 gives 2.
                    resultLiveData.value = NetBaseBean(1, keyWord, bean)
                else
                    resultLiveData.value = NetBaseBean(2, keyWord, bean) //loading more complete
            }

            override fun onFailure(errorMsg: String, intend: String, where: Int) {
                // Steps back only if no other call has moved page since this request began. A
                // failed page-3 request with page still at 3 resets it to 2, but a search that
                // reset page to 1 in the meantime is left alone.
                if (page == requestedPage) page = requestedPage - 1
                resultLiveData.value = NetBaseBean(-1, errorMsg, null)
            }
        })
    }

    fun search(keyWord: String, location: BDLocation?) {
        this.keyWord = keyWord
        page = 1
        val map = hashMapOf("key" to keyWord, "page" to page.toString())
        // Location fields go only with this first request; loadNextPage sends just key and page.
        if (null != location) {
            map["province"] = location.address.province
            map["latitude"] = location.latitude.toString()
            map["longitude"] = location.longitude.toString()
            map["city"] = location.address.city
            map["cityCode"] = location.address.cityCode
        }
        HttpClient().request(ApiEndpoints.searchSchoolUrl(), map, 6667, object : HttpCallback {
            override fun onSuccess(result: String, where: Int) {
                val bean = JsonBuilder.toObject(result, SearchSchoolBean::class.java)
                resultLiveData.value = NetBaseBean(0, keyWord, bean)
            }

            override fun onFailure(errorMsg: String, intend: String, where: Int) {
                resultLiveData.value = NetBaseBean(-1, errorMsg, null)
            }
        })
    }
}
