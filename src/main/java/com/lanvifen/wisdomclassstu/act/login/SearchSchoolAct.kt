/*
 * Search screen where each edit of the query box starts a school search through
 * SearchSchoolViewModel, using the last known location. Results come back through the model's
 * LiveData as a status code, which drives paging, the results list and the error or not-found
 * pages. Up to 10 past keywords are read from StringListStore in initData and written back in
 * onDestroy. Picking a school opens LoginMainAct, the default-page button finishes with RESULT_OK
 * and back finishes with RESULT_CANCELED.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.SchoolSearchAdapter
import com.lanvifen.wisdomclassstu.act.adapter.SearchHistoryAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.manager.LocationHolder
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.models.beans.SchoolItem
import com.lanvifen.wisdomclassstu.models.beans.SearchSchoolBean
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.util.StringListStore
import com.lanvifen.wisdomclassstu.util.ViewHelper
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.viewmodels.SearchSchoolViewModel
import kotlinx.android.synthetic.main.activity_search_school.*

/**
 * description : 搜索找学校
 */
class SearchSchoolAct : BaseActivity() {
    // Shared with resultAdapter; cleared at each new search and appended to by the observer.
    private val resultList = ArrayList<SchoolItem>()
    // Ordered oldest first; the reversed history layout shows the newest entry at the top.
    private val historyList = ArrayList<String>()
    private val resultAdapter = SchoolSearchAdapter(resultList)
    private val historyAdapter = SearchHistoryAdapter(historyList)
    private lateinit var schoolListModel: SearchSchoolViewModel
    // Time of the last accepted history delete, used to ignore deletes within 500 ms.
    private var lastDeleteTime = 0L

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_school)
        // The model must exist before initView and initData, whose listeners and observer call it.
        schoolListModel = ViewModelProviders.of(this).get(SearchSchoolViewModel::class.java)
        initView()
        initData()
    }

    private fun initView() {
        login_search_iv_back.setOnClickListener { onBackPressed() }
        // Clearing the text fires onTextChanged with an empty string, which switches back to the
        // history view.
        login_search_iv_clear.setOnClickListener { login_search_et_search.setText("") }
        login_search_rv_result.setOnTouchListener(HideKeyboardOnTouchListener)
        login_search_layout_root.setOnClickListener(HideKeyboardOnRootClickListener)
        login_search_layout_default.setOnClickListener(HideKeyboardOnDefaultClickListener)
        login_default_btn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        ViewHelper.rotateLoading(login_search_iv_searching, 1200)
        login_search_et_search.filters = arrayOf(SearchInputFilter)
        login_search_et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // True when s is null or empty.
                if (s?.isEmpty() != false) {
                    login_search_iv_clear.visibility = View.GONE
                    showState("history")
                } else {
                    login_search_iv_clear.visibility = View.VISIBLE
                    // Each non-empty change starts a new search at once, with no delay between
                    // keystrokes.
                    searchSchool(s.toString())
                }
            }
        })
        // Only load-more paging is used; pull-to-refresh is off.
        login_search_srf_result.setEnableRefresh(false)
        login_search_srf_result.setOnLoadMoreListener { schoolListModel.loadNextPage() }
        login_search_rv_history.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        historyAdapter.setItemClickListener {
            // Setting the text fires onTextChanged, so tapping a history entry runs that search.
            login_search_et_search.setText(historyList[it])
        }
        historyAdapter.setDeleteListener {
            // Taps at 0 ms and 300 ms remove only one entry; a tap at 600 ms would remove another.
            if (System.currentTimeMillis() - lastDeleteTime > 500) {
                historyList.removeAt(it)
                historyAdapter.notifyItemRemoved(it)
                lastDeleteTime = System.currentTimeMillis()
            }

        }
        login_search_rv_history.adapter = historyAdapter
        login_search_rv_result.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        resultAdapter.setItemClickListener { navigateToLogin(resultList[it]) }
        login_search_rv_result.adapter = resultAdapter
    }

    private fun initData() {
        // 搜索历史记录
        historyList.addAll(StringListStore.getStringList(this, "sp_path_search_school_history"))
        historyAdapter.notifyDataSetChanged()
        schoolListModel.getSearchResult().observe(this, Observer<NetBaseBean<SearchSchoolBean>> { bean ->
            bean?.let {
                login_search_iv_searching.visibility = View.GONE
                when (it.status) {
                    0 -> {
                        // If the box was emptied before the response arrived, the result is
                        // ignored and the history view stays.
                        if (login_search_et_search.text.isEmpty()) return@Observer
                        // The response's msg is what gets stored as the history keyword.
                        addSearchHistory(it.msg)
                        if (it.data!!.list.isEmpty()) {
                            showState("not_found")
                        } else {
                            // A page under 15 items ends paging; 12 items sets no-more-data, 15
                            // keeps load-more active.
                            login_search_srf_result.setNoMoreData(it.data!!.list.size < 15)
                            login_search_tv_hint.text = "搜索结果"
                            showState("result")
                            login_search_srf_result.visibility = View.VISIBLE
                            login_search_layout_default.visibility = View.GONE
                            // Appended to the list that searchSchool cleared, so the new query's
                            // results replace the old ones.
                            resultList.addAll(it.data!!.list)
                            resultAdapter.notifyDataSetChanged()
                        }
                    }
                    // Statuses 1 and 2 append further items to the existing results. They differ
                    // only in the last argument passed to finishLoadMore.
                    1 -> {
                        login_search_srf_result.finishLoadMore(200, true, false)
                        resultList.addAll(it.data!!.list)
                        resultAdapter.notifyDataSetChanged()
                    }
                    2 -> {
                        // The last argument being true here marks that no more pages remain.
                        login_search_srf_result.finishLoadMore(200, true, true)
                        resultList.addAll(it.data!!.list)
                        resultAdapter.notifyDataSetChanged()
                    }
                    else -> {
                        // Any other status shows msg; with results already on screen it counts as
                        // a failed load-more, otherwise the network error page replaces them.
                        showToast(this, it.msg)
                        if (resultList.isNotEmpty()) {
                            login_search_srf_result.finishLoadMore(false)
                        } else {
                            showState("net_error")
                        }
                    }
                }
            }
        })
    }

    // Moves a repeated keyword to the end and caps the list at 10 by dropping the oldest entry.
    // With 10 entries, a new keyword removes index 0 and is appended, leaving 10; a keyword
    // already present is removed first, so nothing else is dropped.
    private fun addSearchHistory(keyword: String) {
        if (historyList.contains(keyword)) {
            historyList.remove(keyword)
        }
        if (historyList.size == 10) {
            historyList.removeAt(0)
        }
        historyList.add(keyword)
        historyAdapter.notifyDataSetChanged()
        // The newest entry is last in the list, which the reversed layout draws at the top.
        login_search_rv_history.scrollToPosition(historyList.size - 1)
    }

    private fun searchSchool(keyword: String) {
        login_search_tv_hint.text = "搜索中…"
        login_search_iv_searching.visibility = View.VISIBLE
        // The adapter is not notified here; the list is redrawn when the response arrives.
        resultList.clear()
        resultAdapter.setKeyword(keyword)
        schoolListModel.searchSchool(keyword, LocationHolder.lastLocation)
    }

    private fun navigateToLogin(item: SchoolItem) {
        // Builds the area label as province-city-county, e.g. "A-B-C".
        val area = "${item.province_name}-${item.city_name}-${item.county_name}"
        val intent = Intent(this, LoginMainAct::class.java)
        intent.putExtra("areaName", area)
        intent.putExtra("schoolId", item.school_id)
        intent.putExtra("schoolName", item.school_name)
        intent.putExtra("countyId", item.county_id)
        // This screen is not finished, so back from the login screen returns here.
        startActivity(intent)
        EventTrackerFactory.create().track(
            this,
            "【学校选择】-状态-实名登录页"
        ) {
            put("学校选择方式", "搜索选择")
        }
    }

    // Any other state string changes nothing.
    private fun showState(state: String) {
        when (state) {
            "net_error" -> showDefaultPage(
                R.drawable.ic_default_net_error,
                "网络错误，请检查你的网络连接"
            )
            "not_found" -> showDefaultPage(
                R.drawable.ic_df_not_found,
                "抱歉，暂无匹配的学校，试试\n根据省市地区选择学校",
                "点击选择"
            )
            "result" -> setHistoryVisible(false)
            "history" -> setHistoryVisible(true)
        }
    }

    // An empty btnText hides the button; only the not_found state passes button text.
    private fun showDefaultPage(imageRes: Int, text: String, btnText: String = "") {
        login_default_iv.setImageResource(imageRes)
        login_default_tv.text = text
        if (btnText != "") {
            login_default_btn.visibility = View.VISIBLE
            login_default_btn.text = btnText
        } else {
            login_default_btn.visibility = View.GONE
        }
        login_search_layout_default.visibility = View.VISIBLE
    }

    private fun setHistoryVisible(visible: Boolean) {
        // Both branches hide the default page, so it never shows together with history or results.
        login_search_layout_default.visibility = View.GONE
        if (visible) {
            // The history branch also hides the spinner that searchSchool showed.
            login_search_iv_searching.visibility = View.GONE
            login_search_tv_hint.text = "搜索历史"
            login_search_rv_history.visibility = View.VISIBLE
            login_search_srf_result.visibility = View.GONE
        } else {
            login_search_rv_history.visibility = View.GONE
            login_search_srf_result.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // The only place history is saved, so every add and delete since onCreate is persisted
        // here.
        StringListStore.putStringList(
            this,
            historyList,
            "sp_path_search_school_history"
        )
        super.onDestroy()
        // Cancels any animation running on the searching icon's view animator.
        login_search_iv_searching.animate().cancel()
    }
}
