/*
 * Holds the observable state for a course's flag screen: a per-item flag list, a ranking list, the
 * total flag count, and empty or error feedback. load starts two independent POST requests, each
 * sending the course id under classbag, and each callback fills its own list and state field. Both
 * callbacks write totalFlags, so the value shown depends on which response arrives last.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags

import android.arch.lifecycle.m
import android.arch.lifecycle.r
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.lanvifen.http.JsonBuilder
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.api.ApiEndpoints
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagDetailBean
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagRankBean

class WisdomOnClassFlagsModel : r() {

    /**
     * Both state fields start at 0 before any response; the callbacks pass 1 for loaded data and
     * -1 for an empty or failed result.
     */
    val detailState = ObservableInt(0)
    val rankState = ObservableInt(0)
    val totalFlags = ObservableField<String>()

    //空白
    val emptyTip = ObservableField<String>()
    val emptyImage = ObservableInt()
    val rankError = ObservableField<String>()

    val detailList = m<ArrayList<OnClassFlagDetailBean>>()
    val rankList = m<ArrayList<OnClassFlagRankBean>>()

    fun load(courseId: String) {
        loadDetail(courseId)
        loadRank(courseId)
    }

    private fun loadDetail(courseId: String) {
        HttpClient().post(ApiEndpoints.ApiUrls.flagDetailUrl(), mapOf("classbag" to courseId),
            6667, object : HttpClient.HttpCallback {
                override fun onSuccess(result: String, where: Int) {
                    // For a non-empty list, totalFlags becomes the sum of every item's flags; for
                    // example, items with 3 and 5 flags give "8".
                    val beans = JsonBuilder.toObjectArray(result, OnClassFlagDetailBean::class.java) as ArrayList<OnClassFlagDetailBean>
                    if (beans.isNotEmpty()) {
                        detailList.a(beans)
                        detailState.b(1)
                        var all = 0
                        beans.forEach { all += it.flags }
                        totalFlags.set(all.toString())
                    } else {
                        // An empty list gets the no-flags image and tip, while a failure below
                        // only swaps the image to the network-error one.
                        emptyImage.b(R.drawable.ic_default_no_flags)
                        emptyTip.set("还没有获得彩旗哦，\n快去完成课堂任务获取教师奖励吧！")
                        detailState.b(-1)
                    }
                }

                override fun onFailure(errorMsg: String, intend: String, where: Int) {
                    emptyImage.b(R.drawable.ic_default_net_error)
                    detailState.b(-1)
                }

            })
    }

    private fun loadRank(courseId: String) {
        HttpClient().post(ApiEndpoints.ApiUrls.flagRankUrl(), mapOf("classbag" to courseId),
            6667, object : HttpClient.HttpCallback {
                override fun onSuccess(result: String, where: Int) {
                    val beans = JsonBuilder.toObjectArray(result, OnClassFlagRankBean::class.java) as ArrayList<OnClassFlagRankBean>
                    // The current user's entry is matched by uid. If it is absent or its flags are
                    // null, totalFlags keeps whatever it already holds, such as the sum from
                    // loadDetail; otherwise that entry's own count replaces it.
                    val me = beans.firstOrNull { it.uid == EkwWisdomStuApp.getInstance().uid }
                    totalFlags.set(me?.flags?.toString() ?: totalFlags.get())
                    // Unlike loadDetail, this path treats an empty ranking list as loaded and
                    // passes 1 either way.
                    rankList.a(beans)
                    rankState.b(1)
                }

                override fun onFailure(errorMsg: String, intend: String, where: Int) {
                    rankError.set("网络错误")
                    rankState.b(-1)
                }
            })
    }

}
