/*
 * Lists the student's past courses, one server page at a time, using pull-to-refresh and load-more
 * on a SmartRefreshLayout. The field page holds the next page number. loadPage posts that number,
 * then either replaces or appends to courseList and notifies the adapter. An empty reply shows a
 * "no history" hint or a toast, and a failure shows a network-error hint only when nothing is
 * listed yet. Tapping a row opens HistoryDetailAct with that course's name, start time and id.
 */
package com.lanvifen.wisdomclassstu.act.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.CourseHistoryAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.CourseHistoryBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import common.utils.json.parser.JsonParser
import kotlinx.android.synthetic.main.frag_course_history.*

class CourseHistoryFragment : BaseFragment() {

    // Next page to request. onRefresh resets it to 1, and only a non-empty reply advances it:
    // after page 1 loads it becomes 2, so the next load-more asks for page 2.
    private var page = 1
    // initActivity assigns this, and loadPage's success handler calls notifyDataSetChanged on it,
    // so it must be set before any reply arrives.
    private lateinit var historyAdapter: CourseHistoryAdapter
    // The adapter holds this same list, so loadPage changes it in place and then notifies, and
    // never reassigns it.
    private val courseList = ArrayList<CourseHistoryBean>()

    private fun hideDefaultHint() {
        default_hint_iv.visibility = View.GONE
        default_hint_tv.visibility = View.GONE
    }

    private fun showDefaultHint(imgRes: Int, hint: String) {
        default_hint_iv.setImageResource(imgRes)
        default_hint_tv.text = hint
        default_hint_iv.visibility = View.VISIBLE
        default_hint_tv.visibility = View.VISIBLE
    }

    // The page number goes as a string form field. Both callbacks return early when activity is
    // null, which skips view work once the fragment is detached.
    private fun loadPage(context: Context, pageToLoad: Int) {
        val data = mapOf("page" to "$pageToLoad")
        HttpRequestApi.getApi(this).post(ApiUrls.getCourseHistoryUrl(),
                data,
                mSuccess = { result ->
                    if (activity == null)
                        return@post
                    endRefreshAndLoad(true)
                    // A response this short carries no records
                    if (result.length < 10) {
                        // An empty first page means there is no history at all, so old rows are
                        // cleared and the empty hint is shown. An empty later page only shows a
                        // toast and keeps the rows already listed.
                        if (pageToLoad == 1) {
                            courseList.clear()
                            historyAdapter.notifyDataSetChanged()
                            showDefaultHint(R.mipmap.ic_default_no_history, "暂无课程历史")
                        } else {
                            showToast(context, "没有更多历史记录啦")
                        }
                    } else {
                        // Moving past pageToLoad only on a non-empty reply means a failed or empty
                        // load-more asks for the same page again.
                        page = pageToLoad + 1
                        val historyList = JsonParser.parseList(result, CourseHistoryBean::class.java)
                        // Page 1 replaces the list, as on a refresh. Any other page appends to it,
                        // as on a load-more.
                        if (pageToLoad == 1)
                            courseList.clear()
                        courseList.addAll(historyList)
                        historyAdapter.notifyDataSetChanged()
                        history_rv_list.visibility = View.VISIBLE
                        hideDefaultHint()
                    }
                },
                mFailure = { _, info ->
                    DebugLog.logError(info)
                    if (activity == null)
                        return@post
                    if (courseList.isEmpty()) {
                        // If rows are already shown they are kept, and only the refresh or
                        // load-more indicator ends as failed.
                        showDefaultHint(R.drawable.ic_default_net_error, "网络连接失败，请检查网络设置")
                    }
                    endRefreshAndLoad(false)
                })
    }

    private fun endRefreshAndLoad(success: Boolean) {
        // loadPage serves both refresh and load-more without knowing which one started it, so both
        // are ended after a 200 ms delay. noMoreData=false keeps load-more enabled even after an
        // empty page.
        srl_history_refresh.finishRefresh(200, success)
        srl_history_refresh.finishLoadMore(200, success, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_course_history
    }

    override fun bindActivity(context: Context) {
        srl_history_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Starting again from page 1 means the next load-more continues with page 2.
                page = 1
                loadPage(context, page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadPage(context, page)
            }
        })
        // Plays the refresh animation at once, which fires onRefresh and so another page-1 load.
        srl_history_refresh.autoRefresh(0, 0, 1.0f)
    }

    override fun initActivity(context: Context) {
        history_rv_list.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            historyAdapter = CourseHistoryAdapter(context, courseList).run {
                setItemClickListener { position ->
                    if (position < 0)
                        return@setItemClickListener
                    // HistoryDetailAct reads these as "title", "date" and "courseId". It parses
                    // "date" with toLong, so startTime must be a numeric string.
                    context.startActivity(Intent(context, HistoryDetailAct::class.java).apply {
                        putExtra("title", courseList[position].name)
                        putExtra("date", courseList[position].startTime)
                        putExtra("courseId", courseList[position].id)
                    })
                }
                this
            }
            adapter = historyAdapter
        }
        // Asks for page 1 directly, separately from the refresh listener set up in bindActivity.
        loadPage(context, 1)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores arg in the fragment's arguments bundle under the key "arg".
         */
        fun newInstance(arg: String): CourseHistoryFragment {
            val fragment = CourseHistoryFragment()
            val bundle = Bundle()
            bundle.putString("arg", arg)
            fragment.arguments = bundle
            return fragment
        }
    }

}
