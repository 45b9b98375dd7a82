/*
 * Loads a class's flag details and flag ranking through two separate POST requests that use the
 * same classbag value, and exposes the results as observable fields and LiveData. Each request
 * reports through its own state field: 0 before a response, 1 on success and -1 on an empty result
 * or a failure. Both callbacks write totalFlags, so its final value depends on which callback runs
 * last.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagDetailBean
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagRankBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import common.utils.json.parser.JsonParser

class FlagRankViewModel : ViewModel() {

    private fun loadFlagDetails(classBag: String) {
        HttpRequestApi.getInstance().post(ApiUrls.getFlagDetailUrl(),
            hashMapOf("classbag" to classBag), {
                // The result is cast to ArrayList; it must really be an ArrayList or the cast
                // throws.
                val list =
                    JsonParser.parseList(it, OnClassFlagDetailBean::class.java) as ArrayList<OnClassFlagDetailBean>
                // An empty list leaves detailList unchanged and shows the no-flags image and tip;
                // it uses the same -1 state as a network failure, and only imageRes tells the two
                // apart.
                if (list.isNotEmpty()) {
                    detailList.value = list
                    detailState.set(1)
                    var total = 0
                    // Sums the flags of every entry; for example, entries with 2, 3 and 5 flags
                    // give the text "10".
                    list.forEach {
                        total += it.flags
                    }
                    totalFlags.set(total.toString())
                } else {
                    imageRes.set(R.drawable.ic_default_no_flags)
                    emptyTip.set("还没有获得彩旗哦，\n快去完成课堂任务获取教师奖励吧！")
                    detailState.set(-1)
                }
            }, { _, _ ->
                imageRes.set(R.drawable.ic_default_net_error)
                detailState.set(-1)
            })
    }


    val detailState = ObservableInt(0)
    val rankState = ObservableInt(0)

    val totalFlags = ObservableField<String>()
    /**
     * Returns the same ObservableField instance as totalFlags, so anything bound to either one
     * sees the same updates.
     */
    val title: ObservableField<String> get() = totalFlags
    val emptyTip = ObservableField<String>()
    val imageRes = ObservableInt()
    val errorMessage = ObservableField<String>()

    val detailList = MutableLiveData<ArrayList<OnClassFlagDetailBean>>()

    private fun loadFlagRank(classBag: String) {
        HttpRequestApi.getInstance().post(ApiUrls.getFlagRankUrl(),
            hashMapOf("classbag" to classBag), {
                val list =
                    JsonParser.parseList(it, OnClassFlagRankBean::class.java) as ArrayList<OnClassFlagRankBean>
                val bean =
                    list.find { it.uid == EkwWisdomStuApp.getInstance().uid }
                // Keep the current total when the user is not in the ranking
                val myFlags: String? = bean?.let { it.flags.toString() } ?: run { totalFlags.get() }
                totalFlags.set(myFlags)
                // Set even when the list is empty, so observers still receive an empty ranking.
                rankList.value = list
                rankState.set(1)
            }, { _, _ ->
                errorMessage.set("网络错误")
                rankState.set(-1)
            })
    }

    val rankList = MutableLiveData<ArrayList<OnClassFlagRankBean>>()

    fun loadFlags(courseId: String) {
        // The courseId is sent as the classbag parameter of both requests, which run independently
        // and can succeed or fail separately.
        loadFlagDetails(courseId)
        loadFlagRank(courseId)
    }
}
