/*
 * Runs a LAN search for live courses and lets the student join one. startLanSearch sets callbacks
 * on the shared LanManager and starts detection. Status 0 whitelists the detected host and posts
 * to the course-list URL rewritten for that host. Results fill a RecyclerView, and tapping one
 * opens WisdomWaitingAct. Empty or failed searches reset the screen after two seconds through the
 * handler, whose pending callbacks and the LanManager listeners are cleared in onDestroyView.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.search

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.CourseNowAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.models.beans.CourseNowBean
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.dpToPx
import common.utils.json.parser.JsonParser
import kotlinx.android.synthetic.main.frag_search_course_lan.*

/**
 * 搜索页面
 */
class SearchResultFragment : BaseFragment() {

    // Used only for the delayed two-second resets, so clearing it in onDestroyView stops a reset
    // from reaching views that no longer exist.
    private val handler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.frag_search_course_lan
    }

    override fun initViews(context: Context) {
        // getDimension returns pixels, so dividing by density turns dp_75 back into a dp number
        // before dpToPx is applied.
        wisdom_search_lan_wave_view.mNormalRadius = dpToPx(resources.getDimension(R.dimen.dp_75) / resources.displayMetrics.density)
        // 搜索按钮
        wisdom_search_lan_iv_search.setOnClickListener { startLanSearch() }

        wisdom_rv_search_result.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // 关闭多课程显示
        wisdom_iv_close_result.setOnClickListener { resetSearchUi() }

        wisdom_search_lan_btn_failed_retry.setOnClickListener {
            startLanSearch()
        }

        // Detection starts as soon as the views are built, without a tap.
        startLanSearch()
    }

    override fun initData(context: Context) {}

    /**
     * 搜索课程
     */
    private fun startLanSearch() {
        // Only resetSearchUi enables the button again. After a failure it stays disabled, and the
        // retry button in the failed layout is the way to search again.
        wisdom_search_lan_iv_search.isEnabled = false
        wisdom_search_lan_wave_view.start()
        wisdom_search_lan_tv_hint.text = "服务器探测中"
        wisdom_search_lan_iv_search.setImageResource(R.mipmap.ic_wisdom_lan_searching)
        wisdom_search_lan_layout_failed.visibility = View.GONE
        // Assigning replaces any earlier callback, so only the latest search is notified. Statuses
        // other than 0 and 1 are ignored.
        LanManager.portChangeListener = {
            // 0 表示探测到服务器
            if (it == 0) {
                onLanFound()
            } else if (it == 1) {
                onLanIdle()
            }
        }
        LanManager.errorListener = {
            showSearchFailed()
        }
        LanManager.startDetect()
    }

    // Stops the animation but leaves the search button disabled and visible.
    private fun showSearchFailed() {
        wisdom_search_lan_wave_view.stop()
        wisdom_search_lan_iv_search.setImageResource(R.mipmap.ic_wisdom_search_lan_failed)
        wisdom_search_lan_tv_hint.text = "服务器连接失败…"
        wisdom_search_lan_layout_failed.visibility = View.VISIBLE
    }

    private fun onLanIdle() {

    }

    private fun onLanFound() {
        wisdom_search_lan_tv_hint.text = "服务器探测成功：ip=${LanManager.hostAddress}"
        // The detected host is whitelisted before searchCourses sends its request to it.
        MdmController.addUrlWhiteList(requireContext(), arrayListOf(LanManager.hostAddress))
        searchCourses()
    }

    // Restores the idle screen. It is called from the close button, after entering a class and two
    // seconds after an empty or failed search. The wave view becomes visible again but is not
    // restarted.
    private fun resetSearchUi() {
        wisdom_search_lan_tv_hint.text = ""
        wisdom_search_lan_iv_search.setImageResource(R.mipmap.ic_wisdom_search_course)
        wisdom_search_lan_iv_search.isEnabled = true
        wisdom_layout_search_result.visibility = View.GONE
        wisdom_search_lan_layout_failed.visibility = View.GONE
        wisdom_search_lan_iv_search.visibility = View.VISIBLE
        wisdom_search_lan_wave_view.visibility = View.VISIBLE
    }

    // LanManager holds its listeners beyond this view's life, so they are nulled to keep detection
    // callbacks from touching destroyed views.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        LanManager.portChangeListener = null
        LanManager.errorListener = null
    }

    /**
     * 进入课堂
     */
    private fun enterClass(bean: CourseNowBean) {
        // These extras are what WisdomWaitingAct receives. A null teaDevice is sent as an empty
        // string.
        val intent = Intent(requireContext(), WisdomWaitingAct::class.java)
        intent.putExtra("classId", bean._class)
        intent.putExtra("teaId", bean.teaId)
        intent.putExtra("classBagId", bean.id)
        intent.putExtra("courseName", bean.name)
        intent.putExtra("beginClass", true)
        intent.putExtra("teaDevice", bean.teaDevice ?: "")
        // connect runs before statusLabel is read for the tracking event.
        LanManager.connect()
        EventTrackerFactory.create().trackEventWithJson(
            requireContext(),
            "【进入课堂】-状态-上课页"
        ) {
            put("课堂类型", LanManager.statusLabel)
        }
        context?.startActivity(intent)
        // Resetting here means the search button shows again when the user comes back to this
        // screen.
        resetSearchUi()
    }

    private fun searchCourses() {
        // The course-list URL is re-pointed to the detected LAN host and port, so courses come from
        // the local server.
        val url = LanManager.toLanUrl(ApiUrls.courseNowUrl())
        // The body is an empty map. Each callback checks isAdded because the response can arrive
        // after the fragment is detached.
        HttpRequestApi.create(this).post(url, HashMap(), success = { json ->
            DebugLog.log(json)
            if (!isAdded) return@post
            val list = JsonParser.parseList(json, CourseNowBean::class.java) as? ArrayList<CourseNowBean>
            wisdom_search_lan_wave_view.stop()
            if (list == null || list.size == 0 || list[0].id == null) {
                // Reached when parsing fails, the list is empty or the first item has no id. Only
                // the first item is checked.
                wisdom_search_lan_tv_hint.text = "未发现课程…"
                handler.postDelayed({ resetSearchUi() }, 2000)
                EventTrackerFactory.create()
                    .trackEventWithJson(requireContext(), "【课程检测】-状态-我的课堂页") {
                        put("检测结果", "未检测到")
                        put("课堂类型", "离线课程")
                    }
            } else {
                showResults(list)
                EventTrackerFactory.create()
                    .trackEventWithJson(requireContext(), "【课程检测】-状态-我的课堂页") {
                        put("检测结果", "检测到")
                        put("课堂类型", "离线课程")
                    }
            }
        }, error = { _, msg ->
            DebugLog.log(msg)
            if (!isAdded) return@post
            wisdom_search_lan_wave_view.stop()
            wisdom_search_lan_tv_hint.text = "未发现课程…"
            EventTrackerFactory.create()
                .trackEventWithJson(requireContext(), "【课程检测】-状态-我的课堂页") {
                    put("检测结果", "未检测到")
                    put("课堂类型", "离线课程")
                }
            handler.postDelayed({ resetSearchUi() }, 2000)
        })
    }

    // The results panel replaces the search button and wave view. A click uses the adapter
    // position as an index into the same list.
    private fun showResults(list: ArrayList<CourseNowBean>) {
        val adapter = CourseNowAdapter(list)
        adapter.setItemClickListener {
            // 进入课堂的时候来注册上传
            EkwWisdomStuApp.getInstance().registerRecordEngine()
            enterClass(list[it])
        }
        wisdom_rv_search_result.adapter = adapter
        wisdom_layout_search_result.visibility = View.VISIBLE
        // For example, three courses give "发现3节课程".
        wisdom_tv_search_result.text = "发现${list.size}节课程"
        wisdom_search_lan_tv_hint.text = ""
        wisdom_search_lan_iv_search.visibility = View.GONE
        wisdom_search_lan_wave_view.visibility = View.GONE
    }
}
