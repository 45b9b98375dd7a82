/*
 * Runs the screen where a student picks an area and then a school during login, and shows the
 * state through observable fields and LiveData. handleIntent must be called first: it creates the
 * request object that every network method uses and silently preloads the full area tree. The
 * current choice lives in the three-slot mAreaName list and in countyId. Location lookup, the area
 * picker and the county list each fill these fields. requestSchools then reads countyId, and
 * prepareResult packs the final choice into a Bundle.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Intent
import android.os.Bundle
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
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
import common.utils.json.parser.JsonParser

class LocateAreaViewModel : ViewModel() {
    val locationText: ObservableField<String> = ObservableField() // 当前区域文字
    val emptyMessage: ObservableField<String> = ObservableField() // empty_message
    val emptyImage: ObservableField<Int> = ObservableField() // empty_image
    val buttonText: ObservableField<String> = ObservableField() // button_text
    val emptyVisible: ObservableField<Boolean> = ObservableField() // empty visible

    val countyList: MutableLiveData<ArrayList<LoginCountyBean>> = MutableLiveData() // 市区列表
    val loading: MutableLiveData<Boolean> = MutableLiveData() // loading
    val locateStep: MutableLiveData<Int> = MutableLiveData() // 0: 定位中
    val countySelected: MutableLiveData<Boolean> = MutableLiveData()
    val areaResult: MutableLiveData<AreaData> = MutableLiveData() // 区域选择器数据
    val hintType: MutableLiveData<Int> = MutableLiveData() // 0: 其他提示, 1: 定位提示, 2: 已选区域

    val schoolLoadFailed: MutableLiveData<Boolean> = MutableLiveData() // true: loading failed
    val resultBundle: MutableLiveData<Bundle> = MutableLiveData() // return with result

    val schoolList: MutableLiveData<ArrayList<LocateSchoolBean>> = MutableLiveData() // 全部学校
    val schoolGroup2: MutableLiveData<ArrayList<LocateSchoolBean>> = MutableLiveData() // st_id 为 "2"
    val schoolGroup3: MutableLiveData<ArrayList<LocateSchoolBean>> = MutableLiveData() // st_id 为 "3"
    val schoolGroup1: MutableLiveData<ArrayList<LocateSchoolBean>> = MutableLiveData() // st_id 为 "1"

    /**
     * Set by the non-"area" branch of handleIntent, by selectArea or by selectCounty. Calling
     * requestSchools or prepareResult before any of these throws, because the property is
     * lateinit.
     */
    private lateinit var countyId: String
    /**
     * Assigned only in handleIntent, so any request made before that call fails.
     */
    private lateinit var mRequest: HttpRequestApi
    /**
     * Cache of the whole province/city/county tree. Empty means it has not loaded yet: loadAreas
     * then fetches it, and selectArea returns without doing anything.
     */
    private val allAreas: ArrayList<AllAreaBean> = arrayListOf()
    // 省、市、区县名称
    private val mAreaName: ArrayList<String> = arrayListOf("", "", "")

    fun handleIntent(intent: Intent) {
        mRequest = HttpRequestApi.factory.create()
        val type = intent.getStringExtra("type")
        // The tree is preloaded in both modes, so the picker can later open from the cache.
        requestAreas(true)
        if (type == "area") {
            locateStep.setValue(0)
            updateLocationText("定位中…")
        } else {
            // In this mode the caller must supply both countyId and areaName, or the !! throws.
            countyId = intent.getStringExtra("countyId")!!
            countySelected.setValue(false)
            val areaName = intent.getStringExtra("areaName")
            // The name is stored in the format prepareResult produces, for example "P-C-X" becomes
            // ["P","C","X"].
            val list = areaName!!.split("-")
            mAreaName.clear()
            mAreaName.addAll(list)
            logInfo(mAreaName.toString())
            updateLocationText(null)
        }
    }

    /**
     * Given text, shows it as is. Given null, rebuilds the text from mAreaName and sets hint type
     * 2.
     */
    private fun updateLocationText(text: String?) {
        if (text != null) {
            locationText.set(text)
            // "定位中…" gives hint 1, while the failure text "点击选择区域" has no 定位 and gives 0.
            if (text.contains("定位")) hintType.setValue(1)
            else hintType.setValue(0)
        } else {
            // With no province the current text is left unchanged.
            if (mAreaName[0] == "") return
            val sb = StringBuffer()
            sb.append(mAreaName[0])
            // The county is appended only when there is a city. So ["P","","X"] shows just "P",
            // and ["P","C",""] shows "P-C".
            if (mAreaName[1] != "") {
                sb.append("-${mAreaName[1]}")
                if (mAreaName[2] != "") sb.append("-${mAreaName[2]}")
            }
            locationText.set(sb.toString())
            hintType.setValue(2)
        }
    }

    fun startLocate(activity: LocateAreaActivity) {
        val context = activity.applicationContext
        // The callback fills only province and city and leaves the county slot as it was. A null
        // result or a missing province goes to the failure state.
        LocationHolder.getLocation(context) {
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
                // The county list comes from the server, using the place names and coordinates.
                requestCounties(params)
            } else showLocateFailed()
        }
    }

    fun showNetError() {
        emptyMessage.set("网络错误，请检查你的网络连接")
        emptyImage.set(R.drawable.ic_default_net_error)
        emptyVisible.set(true)
    }

    fun showLocateFailed() {
        updateLocationText("点击选择区域")
        emptyMessage.set("地区定位失败，选择你的地区")
        emptyImage.set(R.drawable.ic_df_not_found)
        buttonText.set("点击选择")
        emptyVisible.set(true)
    }

    private fun requestCounties(map: HashMap<String, String>) {
        loading.setValue(true)
        // The loading flag is cleared on both success and failure. A failure shows the
        // network-error empty view.
        mRequest.post(ApiUrls.countyByLocationUrl(), map, {
            countyList.setValue(JsonParser.parseList(it, LoginCountyBean::class.java) as ArrayList<LoginCountyBean>)
            loading.setValue(false)
        }, { _, _ ->
            loading.setValue(false)
            showNetError()
        })
    }

    /**
     * 重新获取所有地区
     */
    fun requestAreas(silent: Boolean) {
        mRequest.post(ApiUrls.allAreaUrl(), HashMap(), {
            loading.setValue(false)
            val areas = JsonParser.parseList(it, AllAreaBean::class.java)
            allAreas.clear()
            allAreas.addAll(areas)
            if (!silent) buildAreaPickerData()
        }, { _, msg ->
            loading.setValue(false)
            if (!silent) showToast(EkwWisdomStuApp.getContext(), msg)
        })
    }

    fun loadAreas() {
        // Uses the cache when it is filled. Otherwise it fetches the tree, and the non-silent
        // success callback builds the picker data.
        if (allAreas.size > 0) buildAreaPickerData()
        else {
            loading.setValue(true)
            requestAreas(false)
        }
    }

    /**
     * Builds three parallel lists: sources[i] holds province names, sources2[i][j] holds city
     * names, and sources3[i][j][k] holds county names. It also works out the indexes to preselect,
     * using -1 where nothing matched.
     */
    private fun buildAreaPickerData() {
        val sources = ArrayList<String>() // option1
        val sources2 = ArrayList<ArrayList<String>>() // option2
        val sources3 = ArrayList<ArrayList<ArrayList<String>>>() // option3
        var option1 = -1
        var option2 = -1
        var option3 = -1

        for ((index, item) in allAreas.withIndex()) {
            sources.add(item.name)
            // This is a containment match, so a stored "XX省" matches the item "XX". If several
            // provinces match, the last one wins.
            if (mAreaName[0] != "" && mAreaName[0].contains(item.name)) option1 = index
            sources2.add(arrayListOf())
            sources3.add(arrayListOf())
            for ((index2, value) in item.city.withIndex()) {
                sources2[index].add(value.name)
                // Cities are matched only inside the province already chosen, again by
                // containment.
                if (option1 == index && mAreaName[1] != "" && mAreaName[1].contains(value.name)) option2 = index2
                sources3[index].add(arrayListOf())
                for (county in allAreas[index].city[index2].county) {
                    sources3[index][index2].add(county.name)
                }
            }
            // The county match must be exact. indexOf gives the position of the first county equal
            // to the matched one.
            if (option1 > -1 && option2 > -1) {
                for (county in allAreas[option1].city[option2].county) {
                    if (mAreaName[2] == county.name) option3 = allAreas[option1].city[option2].county.indexOf(county)
                }
            }

            logInfo("${mAreaName[0]} / ${mAreaName[1]} / ${mAreaName[2]}")
            logInfo("$option1 / $option2 / $option3")
        }

        areaResult.setValue(AreaData(sources, sources2, sources3, option1, option2, option3))
    }

    /**
     * The indexes come from the picker, and they address allAreas in the same order that
     * buildAreaPickerData used.
     */
    fun selectArea(provinceIndex: Int, cityIndex: Int, countyIndex: Int) {
        if (allAreas.size < 1) return
        countyId = allAreas[provinceIndex].city[cityIndex].county[countyIndex].id
        mAreaName[0] = allAreas[provinceIndex].name
        mAreaName[1] = allAreas[provinceIndex].city[cityIndex].name
        mAreaName[2] = allAreas[provinceIndex].city[cityIndex].county[countyIndex].name
        // false here marks that the county came from the picker rather than from the located
        // county list, which sets true.
        countySelected.setValue(false)
        updateLocationText(null)
    }

    /**
     * 清空已选区县并刷新区域文字
     */
    fun clearCounty() {
        // Clears the county only when one is set, so the text is not rebuilt for nothing.
        if (mAreaName[2] != "") {
            mAreaName[2] = ""
            updateLocationText(null)
        }
    }

    fun clearSchools() {
        // The lists are set to null rather than emptied, so observers see that there is no data at
        // all.
        schoolList.setValue(null)
        schoolGroup1.setValue(null)
        schoolGroup2.setValue(null)
        schoolGroup3.setValue(null)
    }

    fun selectCounty(index: Int) {
        // The index refers to the list last posted by requestCounties. Without that list the !!
        // throws.
        countyId = countyList.value!![index].county_id
        mAreaName[2] = countyList.value!![index].name
        updateLocationText(null)
        countySelected.setValue(true)
    }

    fun requestSchools() {
        loading.setValue(true)
        // Requires countyId to be set (see the field).
        mRequest.post(ApiUrls.schoolListUrl(), hashMapOf("countyId" to countyId), {
            loading.setValue(false)
            schoolLoadFailed.setValue(false)
            val schools = JsonParser.parseList(it, LocateSchoolBean::class.java)
            // Schools are sorted by key before grouping, so each group keeps the sorted order.
            if (schools.size > 1) {
                schools.sortWith(compareBy { bean -> bean.key })
            }
            val list1 = arrayListOf<LocateSchoolBean>()
            val list2 = arrayListOf<LocateSchoolBean>()
            val list3 = arrayListOf<LocateSchoolBean>()
            for (school in schools) {
                // A school whose st_id is not "1", "2" or "3" appears only in schoolList.
                when (school.st_id) {
                    "2" -> list2.add(school)
                    "3" -> list3.add(school)
                    "1" -> list1.add(school)
                }
            }
            schoolList.setValue(schools)
            schoolGroup1.setValue(list1)
            schoolGroup2.setValue(list2)
            schoolGroup3.setValue(list3)
        }, { _, msg ->
            loading.setValue(false)
            showToast(EkwWisdomStuApp.getContext(), msg)
            schoolLoadFailed.setValue(true)
            // On failure every school list is nulled, so no list from an earlier county stays
            // visible.
            clearSchools()
        })
    }

    fun prepareResult(schoolInfo: LocateSchoolBean) {
        val bundle = Bundle()
        // Always writes three parts joined by "-", even empty ones: ["P","C",""] gives "P-C-".
        // handleIntent splits this same format back into the slots.
        bundle.putString("areaName", "${mAreaName[0]}-${mAreaName[1]}-${mAreaName[2]}")
        bundle.putString("schoolId", schoolInfo.id)
        bundle.putString("schoolName", schoolInfo.name)
        bundle.putString("countyId", countyId)
        resultBundle.setValue(bundle)
    }
}
