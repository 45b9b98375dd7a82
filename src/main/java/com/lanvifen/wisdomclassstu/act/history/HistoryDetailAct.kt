/*
 * Shows the items of one past course, taken from the "title", "date" and "courseId" intent extras.
 * onCreate sets up the title, date and a loading dialog first, then the status bar, then the list,
 * whose setup starts loadDetail. loadDetail posts the course id and refills detailList, which the
 * adapter shares. On failure, an error hint appears, and tapping it retries. Tapping an item opens
 * a web view for vote works or the share rank screen for all other works, each flagged as history
 * with isHis.
 */
package com.lanvifen.wisdomclassstu.act.history

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.HistoryDetailAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWebViewAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.HistoryDetailBean
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.formatDate
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import com.gyf.barlibrary.ImmersionBar
import common.utils.json.parser.JsonParser
import kotlinx.android.synthetic.main.activity_history_detail.*

class HistoryDetailAct : BaseActivity() {

    // Shared with historyDetailAdapter. Each successful load clears it and refills it, so a retry
    // never duplicates rows.
    private val detailList = ArrayList<HistoryDetailBean>()
    private lateinit var historyDetailAdapter: HistoryDetailAdapter
    // Created in setupViews. It is nullable, so the callbacks and onDestroy reach it with safe
    // calls.
    private var loadingDialog : LoadingDialog? = null


    private fun setupImmersionBar() {
        ImmersionBar.with(this)
                .statusBarView(status_bar_view)
                .statusBarDarkFont(true, 0.3f)
                .init()
    }

    private fun loadDetail() {
        // Sent to the server as the "id" field. A missing extra puts null into the map.
        val id = intent.getStringExtra("courseId")
        val data = mapOf("id" to id)
        // On success the dialog is dismissed, the list is replaced and the hint is hidden. On
        // failure the server's info is toasted and the hint is filled with the network-error image
        // and text, then made visible.
        HttpRequestApi.getApi(this).post(ApiUrls.getHistoryDetailUrl(), data, mSuccess = { result ->
            loadingDialog?.dismiss()
            val details = JsonParser.parseList(result, HistoryDetailBean::class.java)
            detailList.clear()
            detailList.addAll(details)
            historyDetailAdapter.notifyDataSetChanged()
            history_detail_default_hint.visibility = View.GONE
        }, mFailure = { _, info ->
            showToast(this@HistoryDetailAct, info)
            loadingDialog?.dismiss()
            default_hint_iv.setImageResource(R.drawable.ic_default_net_error)
            default_hint_tv.setTextColor(Color.parseColor("#666666"))
            default_hint_tv.text = resources.getString(R.string.default_hint_net_error)
            history_detail_default_hint.visibility = View.VISIBLE
        })
    }

    private fun setupViews() {
        val title = intent.getStringExtra("title")
        val date = intent.getStringExtra("date")
        setLeftIcon(R.drawable.ic_setting_close)
        setTitleText(title)
        // Parses the "date" extra as a Long before formatting it, so a missing or non-numeric
        // value throws here.
        history_detail_tv_date.text = formatDate(date.toLong())
        // Shown at once and kept up until a loadDetail callback dismisses it. Retries do not show
        // it again.
        loadingDialog = LoadingDialog(this).run {
            setHint("加载中")
            this
        }.also {
            it.show()
        }
        // The error hint also works as a retry button and starts a fresh request.
        history_detail_default_hint.setOnClickListener {
            loadDetail()
        }
    }

    private fun setupRecycler() {
        // The request starts before the adapter is assigned just below, and the success handler
        // needs that adapter to be set when the reply arrives.
        loadDetail()
        historyDetailAdapter = HistoryDetailAdapter(detailList).apply {
            setItemClickListener { position ->
                val worktype = detailList[position].worktype
                if (worktype.isVoteWork) {
                    // Vote works open the web view with the item id passed as both "id" and "rid".
                    Intent(this@HistoryDetailAct, WisdomWebViewAct::class.java).apply {
                        putExtra("id", detailList[position].id)
                        putExtra("rid", detailList[position].id)
                        putExtra("isJsResult", true)
                        putExtra("isHis", true)
                        putExtra("newJsType", false)
                        startActivity(this)
                    }
                } else {
                    // All other works open the rank screen with the item id as "rid" plus the
                    // work's hwType and subjective flag.
                    Intent(this@HistoryDetailAct, NewShareRankActivity::class.java).apply {
                        putExtra("rid", detailList[position].id)
                        putExtra("hwtype", worktype.hwType)
                        putExtra("isSubjective", worktype.isSubjectiveWork)
                        putExtra("isHis", true)
                        startActivity(this)
                    }
                }
            }
        }
        history_detail_rv.apply {
            layoutManager = LinearLayoutManager(this@HistoryDetailAct, LinearLayoutManager.VERTICAL, false)
            adapter = historyDetailAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)

        // setupViews runs first so the dialog already exists when setupRecycler starts the
        // request.
        setupViews()
        setupImmersionBar()
        setupRecycler()

        // Records a page-view analytics event each time the activity is created.
        EventTrackerFactory.create().track(this, "【查看课程历史】-页面-课程历史页")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog if it is still showing, so its window is not left attached to a
        // destroyed activity.
        loadingDialog?.run {
            if (isShowing) dismiss()
        }
    }

}
