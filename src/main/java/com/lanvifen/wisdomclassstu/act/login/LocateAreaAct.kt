/*
 * Lets the user pick a county and then a school, starting either from the device location or from
 * an area passed in by the caller. When the intent's type is "area", it asks for fine location
 * permission, then locates the device. It posts the province, city and coordinates to the server
 * and shows the returned counties in the county fragment. In any other case it restores the three
 * area names from the intent and opens the school fragment directly. areaNames drives both the
 * header text and the preselection in the three-level selector dialog, while areaList caches the
 * full area tree that the selector needs.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.manager.LocationHolder
import com.lanvifen.wisdomclassstu.models.beans.AllAreaBean
import com.lanvifen.wisdomclassstu.models.beans.LoginCountyBean
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.PermissionRequester
import com.lanvifen.wisdomclassstu.util.ViewHelper
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.viewmodels.AreaViewModel
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import com.lanvifen.wisdomclassstu.widgets.OptionSelectorDialog
import common.utils.json.parser.JsonParser
import kotlinx.android.synthetic.main.activity_locate_area.*

class LocateAreaAct : BaseActivity() {

    // Full province, city and county tree; it stays null until the view model delivers it, and
    // showAreaSelector does nothing while it is null.
    private var areaList: ArrayList<AllAreaBean>? = null

    // The school fragment currently shown, if any; each county choice replaces it with a fresh
    // instance.
    private var schoolFragment: LocateSchoolFragment? = null

    private lateinit var fragArea: CountyFragment

    private lateinit var modelAllArea: AreaViewModel

    // Province, city and county names in that order; an empty entry means unknown, and
    // updateLocationText stops joining at the first empty one.
    private val areaNames = arrayOf("", "", "")

    // Denial shows the location-failed state in the county fragment, while a grant starts
    // locating.
    private val permissionHelper = PermissionRequester(object : PermissionRequester.PermissionCallback {
        override fun onDenied(permissionUtil: PermissionRequester, requestCode: Int) {
            showLocateFailed()
        }

        override fun onGranted(permissionUtil: PermissionRequester, requestCode: Int) {
            startLocate()
        }
    })

    // fragArea and modelAllArea are assigned before initViews and initData because both read them,
    // and reading an unassigned lateinit property throws.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_area)
        fragArea = CountyFragment.newInstance("area")
        modelAllArea = ViewModelProviders.of(this).get(AreaViewModel::class.java)
        initViews()
        initData()
    }

    private fun initViews() {
        // The locating icon also disables the city header until a different icon is set.
        updateLocationText(R.drawable.ic_locating, "定位中…")
        locate_iv_back.setOnClickListener {
            onBackPressed()
        }
        locate_tv_search.setOnClickListener {
            // Request code 10000 is matched in onActivityResult to reopen the area selector.
            startActivityForResult(Intent(this, SearchSchoolAct::class.java), 10000)
        }
        val loadingDialog = LoadingDialog(this)
        // Handles an on-demand area load by dismissing the dialog and re-enabling the header. On
        // status 0 it caches the list and opens the selector; on any other status it shows the
        // message. A null response leaves the dialog showing.
        val observer = Observer<NetBaseBean<ArrayList<AllAreaBean>>> { response ->
            if (response != null) {
                loadingDialog.dismiss()
                locate_city_root.isEnabled = true
                if (response.status == 0) {
                    areaList = response.data
                    showAreaSelector()
                } else {
                    showToast(this, response.msg)
                }
            }
        }
        // A cached list opens the selector at once; otherwise the header stays disabled during the
        // load, so repeated taps cannot start parallel loads.
        locate_city_root.setOnClickListener {
            if (areaList != null) {
                showAreaSelector()
            } else {
                loadingDialog.show()
                locate_city_root.isEnabled = false
                modelAllArea.loadAreas().observe(this, observer)
            }
        }
    }

    private fun initData() {
        // Caches any non-null list the view model pushes, so a later tap on the header can skip
        // the network load.
        modelAllArea.fetchAreaList().observe(this, Observer {
            if (it != null) {
                areaList = it
            }
        })
        // In the other mode an area name such as "P-C-K" fills areaNames by position, and the
        // school list for countyId opens without a back stack entry.
        if (intent.getStringExtra("type") == "area") {
            replaceFragment(R.id.locate_result_container, fragArea, false)
            permissionHelper.request(this, Manifest.permission.ACCESS_FINE_LOCATION, 11111)
        } else {
            val countyId = intent.getStringExtra("countyId")
            val areaName = intent.getStringExtra("areaName")
            val split = areaName.split("-")
            for (idx in split.indices) {
                areaNames[idx] = split[idx]
            }
            showSchoolFragment(countyId, false)
        }
    }

    // Success needs a non-null result that has a province, and both outcomes are tracked as
    // events. On success, the province and city go into areaNames and the location is sent to the
    // server. Any other outcome shows the failure state.
    private fun startLocate() {
        LocationHolder.instance.getLocation(applicationContext) {
            if (it != null && it.address.province != null) {
                EventTrackerFactory.create().track(this, "【定位数据】-状态-实名登录页") {
                    put("定位数据", "成功")
                }
                areaNames[0] = it.address.province// 省级
                areaNames[1] = it.address.city        // 市级
                // A header already containing "-" shows a joined area name and keeps its text and
                // icon; only a header without "-" is refreshed.
                if (!locate_tv_location.text.toString().contains("-")) {
                    updateLocationText(R.drawable.ic_locate_city)
                }
                val map = HashMap<String, String>()
                map["province"] = it.address.province
                map["city"] = it.address.city
                map["cityCode"] = it.address.cityCode
                // Coordinates are sent as their Double string form.
                map["latitude"] = it.latitude.toString() + ""        // 纬度
                map["longitude"] = it.longitude.toString() + ""        // 经度
                submitLocation(map)
            } else {
                showLocateFailed()
                EventTrackerFactory.create().track(this, "【定位数据】-状态-实名登录页") {
                    put("定位数据", "失败")
                }
            }
        }
    }

    // Does nothing once the activity is finishing. The response is parsed as a list of
    // LoginCountyBean and handed to the county fragment only while that fragment is attached. A
    // failure shows the network error state in the same fragment.
    private fun submitLocation(map: HashMap<String, String>) {
        if (isFinishing) {
            return
        }
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        HttpRequestApi.factory.create().post(ApiUrls.locationUrl(), map, {
            if (!isFinishing) {
                loadingDialog.dismiss()
            }
            val listFromJson = JsonParser.getListFromJson(it, LoginCountyBean::class.java) as ArrayList<LoginCountyBean>
            if (fragArea.isAdded) {
                fragArea.showCounties(listFromJson)
            }
        }, { _, _ ->
            loadingDialog.dismiss()
            showNetError()
        })
    }

    // The first call just places a new fragment. Later calls first pop every back stack entry, so
    // a county chosen earlier with addToBack does not leave stacked school lists behind.
    private fun showSchoolFragment(countyId: String, addToBack: Boolean) {
        var fragment: LocateSchoolFragment? = schoolFragment
        if (fragment == null) {
            fragment = LocateSchoolFragment.newInstance("school", countyId)
            schoolFragment = fragment
            replaceFragment(R.id.locate_result_container, fragment, addToBack)
        } else {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val locateSchoolFragment = LocateSchoolFragment.newInstance("school", countyId)
            schoolFragment = locateSchoolFragment
            replaceFragment(R.id.locate_result_container, locateSchoolFragment, addToBack)
        }
        // A non-locating icon stops the rotation and re-enables the header.
        updateLocationText(R.drawable.ic_locate_city)
    }

    // A non-zero icon is applied: the locating icon starts a 1200 ms rotation and disables the
    // header, while any other icon cancels the rotation, resets it to 0 and enables the header.
    // The text is the joined names, for example ["P","C",""] gives "P-C"; with no province,
    // locateContent is shown instead. A down arrow appears only when the text contains "-".
    private fun updateLocationText(textLeft: Int = 0, locateContent: String = "") {
        if (textLeft != 0) {
            if (textLeft == R.drawable.ic_locating) {
                ViewHelper.rotateLoading(locate_iv_location_left, 1200)
                locate_city_root.isEnabled = false
            } else {
                locate_iv_location_left.animate().setListener(null).cancel()
                locate_iv_location_left.rotation = 0f
                locate_city_root.isEnabled = true
            }
            locate_iv_location_left.setImageResource(textLeft)
        }
        val builder = StringBuffer()
        if (areaNames[0] == "") {
            builder.append(locateContent)
        } else {
            builder.append(areaNames[0])
            if (areaNames[1] != "") {
                builder.append("-" + areaNames[1])
                if (areaNames[2] != "") {
                    builder.append("-" + areaNames[2])
                }
            }
        }
        locate_tv_location.text = builder.toString()
        if (builder.contains("-")) {
            locate_tv_location.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_locate_arrow_down), null)
        } else {
            locate_tv_location.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    // Shows an empty county list with the not-found image and a prompt, and turns the header into
    // a prompt to pick an area.
    private fun showLocateFailed() {
        fragArea.showCounties(null, R.drawable.ic_df_not_found, "地区定位失败，选择你的地区")
        updateLocationText(R.drawable.ic_locate_city, "点击选择区域")
    }

    private fun showNetError() {
        fragArea.showCounties(null, R.drawable.ic_default_net_error, "网络错误，请检查你的网络连接")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets the helper call onGranted or onDenied for request 11111.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning OK from the search screen reopens the selector, but only when the area tree is
        // already cached.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && areaList != null) {
            showAreaSelector()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any rotation left from the locating icon.
        locate_iv_location_left.animate().cancel()
    }

    // The header text passed as areaName has the same "-"-joined form that initData splits when
    // this screen is started without type "area".
    fun selectSchool(schoolId: String, schoolName: String, countyId: String) {
        val areaName = locate_tv_location.text.toString()
        val intent = Intent(this, LoginMainAct::class.java)
        intent.putExtra("areaName", areaName)
        intent.putExtra("schoolId", schoolId)
        intent.putExtra("schoolName", schoolName)
        intent.putExtra("countyId", countyId)
        startActivity(intent)
    }

    // Builds parallel name lists for the dialog: provs[p], cities[p][c] and areas[p][c][k]. Each
    // preselection index defaults to -1. A city can only match inside the matched province, and a
    // county only by exact name inside the matched city. Picking an entry fills all three names
    // and shows the school list for that county without a back stack entry.
    fun showAreaSelector() {
        if (areaList == null) return
        // the selection callback works on the list as it was when the dialog opened
        val allAreas = areaList!!
        val provs = ArrayList<String>()
        val cities = ArrayList<ArrayList<String>>()
        val areas = ArrayList<ArrayList<ArrayList<String>>>()
        var idx1 = -1
        var idx2 = -1
        for (provinceIndex in 0 until areaList!!.size) {
            provs.add(areaList!![provinceIndex].name)
            // Matching uses contains rather than equals, so a stored name "P Province" still
            // matches the list name "P". A later match overwrites an earlier one.
            if (areaNames[0] != "" && areaNames[0].contains(areaList!![provinceIndex].name)) {
                idx1 = provinceIndex
            }
            cities.add(ArrayList())
            areas.add(ArrayList())
            for (cityIndex in 0 until areaList!![provinceIndex].city.size) {
                cities[provinceIndex].add(areaList!![provinceIndex].city[cityIndex].name)
                if (idx1 == provinceIndex && areaNames[1] != "" && areaNames[1].contains(areaList!![provinceIndex].city[cityIndex].name)) {
                    idx2 = cityIndex
                }
                areas[provinceIndex].add(ArrayList())
                for (countyIndex in 0 until areaList!![provinceIndex].city[cityIndex].county.size) {
                    areas[provinceIndex][cityIndex].add(areaList!![provinceIndex].city[cityIndex].county[countyIndex].name)
                }
            }
        }
        // idx3 stays -1 unless both the province and the city matched.
        var idx3 = -1
        if (idx1 > -1 && idx2 > -1) {
            for (county in areaList!![idx1].city[idx2].county) {
                if (areaNames[2] == county.name) {
                    idx3 = areaList!![idx1].city[idx2].county.indexOf(county)
                }
            }
        }
        DebugLog.log("${areaNames[0]} / ${areaNames[1]} / ${areaNames[2]}")
        DebugLog.log("$idx1 / $idx2 / $idx3")
        val dialog = OptionSelectorDialog(
            this, provs, cities, areas,
            arrayOf(idx1, idx2, idx3)
        ) { provinceIndex, cityIndex, countyIndex ->
            DebugLog.log("p1=$provinceIndex, p2=$cityIndex, p3=$countyIndex")
            // The three indexes point into allAreas, so they must lie within its province, city and
            // county lists.
            val countyId = allAreas[provinceIndex].city[cityIndex].county[countyIndex].id
            areaNames[0] = allAreas[provinceIndex].name
            areaNames[1] = allAreas[provinceIndex].city[cityIndex].name
            areaNames[2] = allAreas[provinceIndex].city[cityIndex].county[countyIndex].name
            showSchoolFragment(countyId, false)
        }
        dialog.show()
    }

    // The school list is added to the back stack, so going back returns to the county list.
    fun selectCounty(countyName: String, countyId: String) {
        areaNames[2] = countyName
        showSchoolFragment(countyId, true)
    }

    // Clears the county name and refreshes the header text without changing the icon; it does
    // nothing when the name is already empty.
    fun resetCounty() {
        if (areaNames[2] != "") {
            areaNames[2] = ""
            updateLocationText()
        }
    }

}
