/*
 * Loads the schools of one county and publishes them through a single LiveData that callers get
 * from observeSchools and refill with loadSchools. On success the list is sorted by key and sent
 * with status 0. On failure, status 1 carries the error message and a null list.
 */
package com.lanvifen.wisdomclassstu.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanvifen.http.JsonBuilder
import com.lanvifen.wisdomclassstu.api.ApiEndpoints
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.utils.HttpClient.HttpCallback
import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean

class LocateSchoolModel : ViewModel() {

    private val schoolData = MutableLiveData<NetBaseBean<ArrayList<LocateSchoolBean>>>()

    fun observeSchools() : LiveData<NetBaseBean<ArrayList<LocateSchoolBean>>> = schoolData

    fun loadSchools(countyId: String) {
        HttpClient().request(ApiEndpoints.locateSchoolUrl(),
                hashMapOf("countyId" to countyId), 6667, object : HttpCallback {
            override fun onSuccess(result: String, where: Int) {
                val list = JsonBuilder.toObjectArray(result, LocateSchoolBean::class.java) as ArrayList<LocateSchoolBean>
                // Lists of zero or one item are already in order. sortBy sorts in place by
                // ascending key and keeps equal keys in their received order.
                if (list.size > 1) {
                    list.sortBy { bean -> bean.key }
                }
                schoolData.value = NetBaseBean(0, "", list)
            }

            override fun onFailure(errorMsg: String, intend: String, where: Int) {
                schoolData.value = NetBaseBean(1, errorMsg, null)
            }
        })
    }
}
