/*
 * Fetches the full area list over HTTP and hands it to observers through LiveData in two shapes.
 * loadAreas wraps the parsed list in a NetBaseBean with status 0, or status 1 with the error
 * message, and reuses one LiveData for every call. loadAreaList gives each call its own LiveData
 * and posts null on failure. Both assign value directly, which LiveData only allows on the main
 * thread, so the HTTP callbacks must arrive there.
 */
package com.lanvifen.wisdomclassstu.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanvifen.http.JsonBuilder
import com.lanvifen.wisdomclassstu.api.ApiEndpoints
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.utils.HttpClient.HttpCallback
import com.lanvifen.wisdomclassstu.models.beans.AllAreaBean
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean

class AllAreaModel : ViewModel() {

    /**
     * Shared by every loadAreas call, so a later response overwrites the earlier result for all
     * observers.
     */
    private val areaData = MutableLiveData<NetBaseBean<ArrayList<AllAreaBean>>>()

    fun loadAreas(): LiveData<NetBaseBean<ArrayList<AllAreaBean>>> {
        HttpClient().request(ApiEndpoints.allAreaUrl(), HashMap(), 6667, object : HttpCallback {
            override fun onSuccess(result: String, where: Int) {
                val list = JsonBuilder.toObjectArray(result, AllAreaBean::class.java) as ArrayList<AllAreaBean>
                areaData.value = NetBaseBean(0, "", list)
            }

            override fun onFailure(errorMsg: String, intend: String, where: Int) {
                areaData.value = NetBaseBean(1, errorMsg, null)
            }
        })
        return areaData
    }

    fun loadAreaList(): LiveData<ArrayList<AllAreaBean>> {
        val liveData = MutableLiveData<ArrayList<AllAreaBean>>()
        HttpClient().request(ApiEndpoints.allAreaUrl(), HashMap(), 6667, AllAreaListCallback(liveData))
        return liveData
    }

    private class AllAreaListCallback(private val liveData: MutableLiveData<ArrayList<AllAreaBean>>) : HttpCallback {

        override fun onSuccess(result: String, where: Int) {
            val list = JsonBuilder.toObjectArray(result, AllAreaBean::class.java) as ArrayList<AllAreaBean>
            liveData.value = list
        }

        override fun onFailure(errorMsg: String, intend: String, where: Int) {
            liveData.value = null
        }
    }

}
