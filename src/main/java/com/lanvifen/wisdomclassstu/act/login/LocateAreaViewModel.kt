package com.lanvifen.wisdomclassstu.act.login

import android.content.Intent
import android.os.Bundle
import androidx.databinding.j
import androidx.lifecycle.p
import androidx.lifecycle.w
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.manager.LocationHolder
import com.lanvifen.wisdomclassstu.models.beans.AllAreaBean
import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean
import com.lanvifen.wisdomclassstu.models.beans.LoginCountyBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.logInfo
import com.lanvifen.wisdomclassstu.util.showToast
import d.c.a.a.a

class LocateAreaViewModel : w() {
    val locationText: j<String> = j() // 当前区域文字
    val emptyMessage: j<String> = j() // empty_message
    val emptyImage: j<Int> = j() // empty_image
    val buttonText: j<String> = j() // button_text
    val emptyVisible: j<Boolean> = j() // empty visible

    val countyList: p<ArrayList<LoginCountyBean>> = p() // 市区列表
    val loading: p<Boolean> = p() // loading
    val locateStep: p<Int> = p() // 0: 定位中
    val countySelected: p<Boolean> = p()
    val areaResult: p<AreaData> = p() // 区域选择器数据
    val hintType: p<Int> = p() // 0: 其他提示, 1: 定位提示, 2: 已选区域

    val schoolLoadFailed: p<Boolean> = p() // true: loading failed
    val resultBundle: p<Bundle> = p() // return with result

    val schoolList: p<ArrayList<LocateSchoolBean>> = p() // 全部学校
    val schoolGroup2: p<ArrayList<LocateSchoolBean>> = p() // st_id 为 "2"
    val schoolGroup3: p<ArrayList<LocateSchoolBean>> = p() // st_id 为 "3"
    val schoolGroup1: p<ArrayList<LocateSchoolBean>> = p() // st_id 为 "1"

    private lateinit var countyId: String
    private lateinit var mRequest: HttpRequestApi
    private val allAreas: ArrayList<AllAreaBean> = arrayListOf()
    // 省、市、区县名称
    private val mAreaName: ArrayList<String> = arrayListOf("", "", "")

    fun handleIntent(intent: Intent) {
        mRequest = HttpRequestApi.factory.create()
        val type = intent.getStringExtra("type")
        // This runs in both branches only after mRequest is created. It is silent, so a failed
        // prefetch shows no toast and loadAreas can retry with one.
        requestAreas(true)
        if (type == "area") {
            locateStep.j(0)
            updateLocationText("定位中…")
        } else {
            countyId = intent.getStringExtra("countyId")
            countySelected.j(false)
            val areaName = intent.getStringExtra("areaName")
            // The name is expected as "province-city-county", the same joined form prepareResult
            // writes, and its parts replace the three name slots.
            val list = areaName.split("-")
            mAreaName.clear()
            mAreaName.addAll(list)
            logInfo(mAreaName.toString())
            updateLocationText(null)
        }
    }

    /**
     * A non-null text is shown as is and sets hint 1 when it mentions 定位, otherwise 0. A null text
     * builds the text from the name slots and sets hint 2.
     */
    private fun updateLocationText(text: String?) {
        if (text != null) {
            locationText.g(text)
            if (text.contains("定位")) hintType.j(1)
            else hintType.j(0)
        } else {
            // With no province nothing changes. The county is shown only when a city is set, e.g.
            // ["A", "B", ""] gives "A-B".
            if (mAreaName[0] == "") return
            val sb = StringBuffer()
            sb.append(mAreaName[0])
            if (mAreaName[1] != "") {
                sb.append("-${mAreaName[1]}")
                if (mAreaName[2] != "") sb.append("-${mAreaName[2]}")
            }
            locationText.g(sb.toString())
            hintType.j(2)
        }
    }

    fun startLocate(activity: LocateAreaActivity) {
        val context = activity.applicationContext
        LocationHolder.getLocation(context) {
            // A result without a province counts as a failed locate, the same as no result.
            if (it != null && it.address.province != null) {
                mAreaName[0] = it.address.province
                mAreaName[1] = it.address.city
                updateLocationText(null)
                val params = hashMapOf(
                    "province" to it.address.province,
                    "city" to it.address.city,
                    "cityCode" to it.address.cityCode,
                    "latitude" to it.latitude.toString(),
                    "longitude" to it.longitude.toString()
                )
                requestCounties(params)
            } else showLocateFailed()
        }
    }

    fun showNetError() {
        emptyMessage.g("网络错误，请检查你的网络连接")
        emptyImage.g(R.drawable.ic_default_net_error)
        emptyVisible.g(true)
    }

    fun showLocateFailed() {
        updateLocationText("点击选择区域")
        emptyMessage.g("地区定位失败，选择你的地区")
        emptyImage.g(R.drawable.ic_df_not_found)
        buttonText.g("点击选择")
        emptyVisible.g(true)
    }

    private fun requestCounties(map: HashMap<String, String>) {
        loading.j(true)
        mRequest.post(ApiUrls.countyByLocationUrl(), map, {
            countyList.j(a.i(it, LoginCountyBean::class.java) as ArrayList<LoginCountyBean>)
            loading.j(false)
        }, { _, _ ->
            loading.j(false)
            showNetError()
        })
    }

    /**
     * 重新获取所有地区
     */
    fun requestAreas(silent: Boolean) {
        mRequest.post(ApiUrls.allAreaUrl(), HashMap(), {
            loading.j(false)
            val areas = a.i(it, AllAreaBean::class.java)
            allAreas.clear()
            allAreas.addAll(areas)
        }, { _, msg ->
            loading.j(false)
            if (!silent) showToast(EkwWisdomStuApp.getContext(), msg)
        })
    }

    fun loadAreas() {
        // Cached areas are reused. Otherwise the loading flag stays on until either request
        // callback clears it.
        if (allAreas.size > 0) buildAreaPickerData()
        else {
            loading.j(true)
            requestAreas(false)
        }
    }

    private fun buildAreaPickerData() {
        val sources = ArrayList<String>() // option1
        val sources2 = ArrayList<ArrayList<String>>() // option2
        val sources3 = ArrayList<ArrayList<ArrayList<String>>>() // option3
        var option1 = -1
        var option2 = -1
        var option3 = -1

        for ((index, item) in allAreas.withIndex()) {
            sources.add(item.name)
            // The matched name must contain the list entry rather than equal it, so a longer
            // located name still picks its province. Any option left at -1 means nothing matched.
            if (mAreaName[0] != "" && mAreaName[0].contains(item.name)) option1 = index
            sources2.add(arrayListOf())
            sources3.add(arrayListOf())
            for ((index2, value) in item.city.withIndex()) {
                sources2[index].add(value.name)
                // index2 is the city's position within the province being scanned, and a later
                // match overwrites an earlier one.
                if (mAreaName[1] != "" && mAreaName[1].contains(value.name)) option2 = index2
                sources3[index].add(arrayListOf())
                for (county in allAreas[index].city[index2].county) {
                    sources3[index][index2].add(county.name)
                }
            }
            if (option1 > -1 && option2 > -1) {
                for (county in allAreas[option1].city[option2].county) {
                    // The county has to match exactly, unlike the province and city.
                    if (mAreaName[2] == county.name) option3 = allAreas[option1].city[option2].county.indexOf(county)
                }
            }

            logInfo("${mAreaName[0]} / ${mAreaName[1]} / ${mAreaName[2]}")
            logInfo("$option1 / $option2 / $option3")
        }

        areaResult.j(AreaData(sources, sources2, sources3, option1, option2, option3))
    }

    fun selectArea(opt1: Int, opt2: Int, opt3: Int) {
        // The indexes must come from the picker built on the current allAreas.
        if (allAreas.size < 1) return
        countyId = allAreas[opt1].city[opt2].county[opt3].id
        mAreaName[0] = allAreas[opt1].name
        mAreaName[1] = allAreas[opt1].city[opt2].name
        mAreaName[2] = allAreas[opt1].city[opt2].county[opt3].name
        // A picker choice sets this to false, while choosing from countyList in selectCounty sets
        // it to true.
        countySelected.j(false)
        updateLocationText(null)
    }

    /**
     * 清空已选区县并刷新区域文字
     */
    fun clearCounty() {
        if (mAreaName[2] != "") {
            mAreaName[2] = ""
            updateLocationText(null)
        }
    }

    fun clearSchools() {
        schoolList.j(null)
        schoolGroup1.j(null)
        schoolGroup2.j(null)
        schoolGroup3.j(null)
    }

    fun selectCounty(index: Int) {
        // countyList must already hold a loaded list, and index must be within it.
        countyId = countyList.d()!![index].county_id
        mAreaName[2] = countyList.d()!![index].name
        updateLocationText(null)
        countySelected.j(true)
    }

    fun requestSchools() {
        loading.j(true)
        // countyId must be set first, by the intent, selectArea or selectCounty. Otherwise the
        // lateinit read throws.
        mRequest.post(ApiUrls.schoolListUrl(), hashMapOf("countyId" to countyId), {
            loading.j(false)
            schoolLoadFailed.j(false)
            val school = a.i(it, LocateSchoolBean::class.java)
            if (school.size > 1) {
                school.sortWith(compareBy { bean -> bean.key })
            }
            val list1 = arrayListOf<LocateSchoolBean>()
            val list2 = arrayListOf<LocateSchoolBean>()
            val list3 = arrayListOf<LocateSchoolBean>()
            for (scl in school) {
                // Schools with any other st_id appear only in schoolList.
                when (scl.st_id) {
                    "2" -> list2.add(scl)
                    "3" -> list3.add(scl)
                    "1" -> list1.add(scl)
                }
            }
            schoolList.j(school as ArrayList<LocateSchoolBean>)
            schoolGroup1.j(list1)
            schoolGroup2.j(list2)
            schoolGroup3.j(list3)
        }, { _, msg ->
            loading.j(false)
            showToast(EkwWisdomStuApp.getContext(), msg)
            schoolLoadFailed.j(true)
            // A failure empties all four school lists, so none keeps the previous county's data.
            clearSchools()
        })
    }

    fun prepareResult(schoolInfo: LocateSchoolBean) {
        val bundle = Bundle()
        // This gives e.g. "A-B-C", which handleIntent splits back on "-".
        bundle.putString("areaName", "${mAreaName[0]}-${mAreaName[1]}-${mAreaName[2]}")
        bundle.putString("schoolId", schoolInfo.id)
        bundle.putString("schoolName", schoolInfo.name)
        bundle.putString("countyId", countyId)
        resultBundle.j(bundle)
    }
}
