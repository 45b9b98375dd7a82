/*
 * Lets a student search for classes currently in session, list them and enter one. A tap on the
 * search icon, or view setup when MdmController.isLauncherInstalled() is true, starts
 * startSearchCountdown. It posts the nowclazz request and runs a 3-second timer while the wave
 * animates, and when the timer ends the contents of courseList decide between the not-found hint
 * and the result panel. Tapping a row goes through a version check (the upgrade dialog and update
 * check), then the overlay permission, whose settings round trip returns through onActivityResult,
 * and then openClassroom starts WisdomWaitingAct. courseList is shared by the request callback,
 * the adapter and the click handler, searchState tells resetSearchUi what to undo, and the
 * "showResult" argument passes a pending result display to onStart.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.search

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.CourseNowAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.act.wisdom.WisdomWaitingAct
import com.lanvifen.wisdomclassstu.homework.parse.TouchScaleHelper
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.models.beans.CourseNowBean
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.dpToPx
import com.lanvifen.wisdomclassstu.util.getVersionCode
import com.lanvifen.wisdomclassstu.util.hasOverlayPermission
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spWriteString
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import com.lanvifen.wisdomclassstu.widgets.WaveView
import com.lanvifen.wisdomclassstu.constants.ApiUrls

import common.utils.json.parser.JsonParser

class SearchCourseFragment : BaseFragment() {

    /**
     * Starts at 0 and is set to 1 while searching, 2 when courses were found and 3 when none were;
     * resetSearchUi only acts on 1 and 2.
     */
    private var searchState = 0

    /**
     * Holds the timer of the latest search; openClassroom cancels and clears it so a pending
     * onFinish cannot redraw the search UI.
     */
    private var searchCountdown: CountDownTimer? = null

    /**
     * Row index kept while the user is sent to overlay settings, read again in onActivityResult.
     */
    private var pendingPosition = 0

    /**
     * Created on the first update check and reused by later ones.
     */
    private var searchDialog: LoadingDialog? = null

    /**
     * Passed to startActivityForResult for the overlay settings screen and matched in
     * onActivityResult.
     */
    private val requestCode = 1002

    /**
     * The adapter is built with this same list instance, and every change to the list is followed
     * by notifyDataSetChanged before rows are shown.
     */
    private val courseList: ArrayList<CourseNowBean> = ArrayList()
    private val courseAdapter: CourseNowAdapter = CourseNowAdapter(courseList)

    override fun getLayoutId() = R.layout.frag_main_wisdom

    companion object {
        /**
         * A new fragment has no arguments yet, so a fresh Bundle is created, and the tag is stored
         * under "tag".
         */
        fun newInstance(tag: String): SearchCourseFragment {
            val fragment = SearchCourseFragment()
            (fragment.arguments ?: Bundle()).apply {
                putString("tag", tag)
                fragment.arguments = this
            }
            return fragment
        }
    }

    override fun initData(context: Context) {
        // Rows are laid out top to bottom in a vertical list.
        requireView().findViewById<RecyclerView>(R.id.wisdom_rv_search_result).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun initViews(context: Context) {
        setResultVisible(false)
        TouchScaleHelper.applyPressAnimation(requireView().findViewById(R.id.wisdom_iv_search))
        // Divides the dimension's pixel size by the screen density to get a dp count, then
        // converts it back with dpToPx. For example, 150px on a density of 2.0 gives 75 before
        // dpToPx.
        requireView().findViewById<WaveView>(R.id.wisdom_iv_wave).mNormalRadius = (resources.getDimension(R.dimen.dp_75) / resources.displayMetrics.density).dpToPx()
        requireView().findViewById<ImageView>(R.id.wisdom_iv_close_result).setOnClickListener { setResultVisible(false) }
        // An empty list means the data was cleared, for example by a failed request, so the tap
        // resets the UI instead of indexing. Rows with isValid false lead to the upgrade dialog,
        // and the rest go on to entry.
        courseAdapter.setItemClickListener { position ->
            if (courseList.isEmpty()) {
                context.showToast("探测结果已过期，请重新探测")
                resetSearchUi()
            } else if (!courseList[position].isValid) showUpgradeDialog(context)
            else {
                // Runs for every valid row before the overlay check, so it also runs when the user
                // is sent to settings first.
                EkwWisdomStuApp.getInstance().registerRecordEngine()
                if (context.hasOverlayPermission()) openClassroom(context, position)
                else {
                    pendingPosition = position
                    showOverlayPermissionDialog()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.wisdom_rv_search_result).adapter = courseAdapter
        bindSearchClick(context)

        // When this is true, the search starts as soon as the views are set up, with no tap
        // needed.
        if (MdmController.isLauncherInstalled()) {
            startSearchCountdown(context)
        }
    }

    private fun bindSearchClick(context: Context) {
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).setOnClickListener {
            // The icon stays unclickable from showSearching until the not-found timer or the found
            // state enables it again.
            startSearchCountdown(context)
        }
    }

    private fun showUpgradeDialog(context: Context) {
        CommonAlertDialog(context).apply {
            setMessage("此课程为最新版本适用课程，当前版本暂时无法使用，请升级到最新版本进行上课")
            setCancelHidden(true)
            setConfirmText("立刻升级")
            setConfirmListener { dialog, _ ->
                dialog.dismiss()
                // Dismisses the prompt first, so only the loading dialog of the update check stays
                // on screen.
                checkAppUpdate(context)
            }
        }.show()
    }

    /**
     * Marks the search as running and fires the request before building and starting the timer.
     * Because the request is made with hasSearched false, it only fills courseList, and the
     * timer's onFinish reads whatever the list holds after 3 seconds. A response that arrives
     * later changes the list but not the UI.
     */
    private fun startSearchCountdown(context: Context?) {
        searchState = 1
        requestCourseList(false)
        searchCountdown = object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                // The timer can fire after the host activity has gone, so it stops here before
                // touching views.
                if (activity == null || activity!!.isFinishing) {
                    return
                }
                requireView().findViewById<WaveView>(R.id.wisdom_iv_wave).stop()
                requireView().findViewById<WaveView>(R.id.wisdom_iv_wave).reset()
                if (courseList.isEmpty()) {
                    searchState = 3
                    showNotFound()
                    EventTrackerFactory.getTracker().trackEvent(requireContext(), "【课程检测】-状态-我的课堂页") {
                        put("检测结果", "未检测到")
                        put("课堂类型", "在线课程")
                    }
                    return
                } else {
                    searchState = 2
                    // With a null context the state still becomes 2, but the list is not refreshed
                    // and no event is tracked.
                    if (context != null) {
                        courseAdapter.notifyDataSetChanged()
                        showFoundState()

                        EventTrackerFactory.getTracker().trackEvent(requireContext(), "【课程检测】-状态-我的课堂页") {
                            put("检测结果", "检测到")
                            put("课堂类型", "在线课程")
                        }
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        showSearching()
    }

    private fun requestCourseList(hasSearched: Boolean) {
        // The HTTP call is bound to this fragment and posted with an empty parameter map.
        HttpRequestApi.bind(this)
                .post(ApiUrls.nowclazz, hashMapOf(),
                        { result ->
                            DebugLog.logInfo(result)
                            // Clearing first and then adding replaces the list, so results from an
                            // earlier search never mix with new ones.
                            val beans = JsonParser.parseArray(result, CourseNowBean::class.java)
                            courseList.clear()
                            courseList.addAll(beans)
                            // Only callers that pass true update the UI from here. If the fragment
                            // is not resumed, the display is deferred by setting "showResult" in
                            // the arguments, which onStart consumes.
                            if (hasSearched && beans.isNotEmpty()) {
                                searchState = 2 //有数据
                                if (isResumed) {
                                    courseAdapter.notifyDataSetChanged()
                                    setResultVisible(true)
                                } else arguments = (arguments ?: Bundle()).apply { putBoolean("showResult", true) }
                            }
                        },
                        { code: Int, errMsg: String ->
                            DebugLog.logInfo(errMsg)
                            // Clearing on failure makes the timer's onFinish report "not found",
                            // and it makes a later row tap show the expired toast.
                            courseList.clear()
                        })

    }

    private fun showNotFound() {
        // Returns quietly when the fragment has no view, since everything below looks views up
        // through requireView().
        if (view?.findViewById<ImageView>(R.id.wisdom_iv_search) == null) {
            return
        }
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).setImageResource(R.mipmap.ic_wisdom_search_failed)
        requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).text = "暂未发现正在上的课程"
        // Keeps the failure icon and hint on screen for 2 seconds, then enables the icon again and
        // restores its normal image.
        object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                if (activity == null || activity!!.isFinishing) {
                    return
                }
                requireView().findViewById<ImageView>(R.id.wisdom_iv_search).isClickable = true
                requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.wisdom_iv_search).setImageResource(R.mipmap.ic_wisdom_search_course)
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    private fun showFoundState() {
        // The search icon is enabled here even though setResultVisible(true) has set its alpha to
        // 0.
        setResultVisible(true)
        requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).isClickable = true
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).setImageResource(R.mipmap.ic_wisdom_search_course)
    }

    private fun setResultVisible(visible: Boolean) {
        if (visible) {
            // The header shows the list size, so three courses give "发现3节课程". The search icon is
            // hidden through alpha, not visibility, so it keeps its place in the layout.
            requireView().findViewById<TextView>(R.id.wisdom_tv_search_result).text = "发现${courseList.size}节课程"
            requireView().findViewById<ConstraintLayout>(R.id.wisdom_layout_search_result).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.wisdom_iv_search).alpha = 0F
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.wisdom_layout_search_result).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.wisdom_iv_search).alpha = 1F
        }
    }

    private fun showSearching() {
        // Starts the timer that startSearchCountdown built just before, then disables the icon so
        // repeated taps cannot start overlapping searches.
        searchCountdown?.start()
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).isClickable = false
        requireView().findViewById<WaveView>(R.id.wisdom_iv_wave).start()
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).setImageResource(R.mipmap.ic_wisdom_searching)
        requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).text = "努力探测课程中…"
    }

    /**
     * Always enables the icon again. In state 1 it also stops the animation and restores the idle
     * image, and in state 2 it hides the result panel. States 0 and 3 need nothing more.
     */
    fun resetSearchUi() {
        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).isClickable = true
        when (searchState) {
            1 -> {
                requireView().findViewById<WaveView>(R.id.wisdom_iv_wave).stop()
                requireView().findViewById<WaveView>(R.id.wisdom_iv_wave).reset()
                requireView().findViewById<ImageView>(R.id.wisdom_iv_search).setImageResource(R.mipmap.ic_wisdom_search_course)
                requireView().findViewById<TextView>(R.id.wisdom_tv_search_hint).visibility = View.GONE
            }
            2 -> setResultVisible(false)
        }
    }

    private fun openClassroom(context: Context, position: Int) {
        // Clears any deferred result display, so coming back from the classroom through onStart
        // does not reopen the result panel.
        arguments?.putBoolean("showResult", false)
        DebugLog.logInfo("eeeeeenterclass")

        requireView().findViewById<ImageView>(R.id.wisdom_iv_search).isClickable = false
        searchCountdown?.cancel()
        searchCountdown = null
        val intent = Intent(context, WisdomWaitingAct::class.java)
        intent.putExtra("classId", courseList[position]._class)
        intent.putExtra("teaId", courseList[position].teaId)
        intent.putExtra("classBagId", courseList[position].id)
        intent.putExtra("courseName", courseList[position].name)
        intent.putExtra("beginClass", true)
        // A null teacher device is sent as an empty string, so the extra is never null.
        intent.putExtra("teaDevice", if (courseList[position].teaDevice == null) "" else courseList[position].teaDevice)
        // The course's bagid and teaId are saved under these preference keys before the classroom
        // starts.
        context.spWriteString(courseList[position].bagid, "sp_last_course_bagid")
        context.spWriteString(courseList[position].teaId, "sp_last_course_teaid")
        EventTrackerFactory.getTracker().trackEvent(context, "【进入课堂】-状态-上课页") {
            put("课堂类型", LanManager.instance.getStatusLabel())
            put("开课状态", "成功")
        }
        context.startActivity(intent)
        // Runs after the activity is started, undoing the search UI according to searchState.
        resetSearchUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugLog.logInfo("$requestCode/$resultCode/")
        // Only the overlay settings request is handled. The row is opened only if the permission
        // was granted; otherwise nothing happens and pendingPosition is kept.
        if (requestCode == this.requestCode) {
            val ctx = requireContext()
            if (ctx.hasOverlayPermission()) {
                openClassroom(ctx, pendingPosition)
            }
        }
    }

    private fun showOverlayPermissionDialog() {
        val dialog = CommonAlertDialog(context)
        dialog.setCancelHidden(true)
        dialog.setConfirmText("立即前往")
        dialog.setMessage("请开启课堂彩旗悬浮窗权限，即时接收彩旗奖励，随时查看彩旗排行和彩旗明细")
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setConfirmListener { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + dialog.context.applicationContext.packageName))
                startActivityForResult(intent, requestCode)
            }
        }
        dialog.show()
    }

    private fun checkAppUpdate(context: Context) {
        // Reuses one loading dialog across update checks instead of making a new one per tap.
        if (searchDialog == null) {
            searchDialog = LoadingDialog(context)
        }
        searchDialog?.show()
        UpdateChecker.getUpdateInfo(context, object : ResultCallback<AppUpdateInfo> {
            override fun onError(errorCode: Int, errorMsg: String) {
                // The callback can arrive after the fragment is detached, so it returns before
                // touching dialogs or the context.
                if (!isAdded) {
                    return
                }
                if (searchDialog != null) {
                    searchDialog!!.dismiss()
                }
                context.showToast("网络连接失败，请稍后重试")
            }

            override fun onSuccess(result: AppUpdateInfo) {
                if (!isAdded) {
                    return
                }
                if (searchDialog != null) {
                    searchDialog!!.dismiss()
                }
                val appVersion: Int = context.getVersionCode()
                // An update is offered only when the server version code is strictly greater. An
                // equal or lower code gives the "已是最新版本" toast.
                if (result.newVersionCode > appVersion) {
                    if (activity != null) {
                        UpdateChecker.showUpdateDialog(activity!!, result)
                    }
                } else {
                    context.showToast("已是最新版本")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Shows a result that the request callback deferred while the fragment was not resumed,
        // then clears the flag so it is shown only once.
        if (arguments?.getBoolean("showResult", false) == true) {
            courseAdapter.notifyDataSetChanged()
            setResultVisible(true)
            arguments?.putBoolean("showResult", false)
        }
    }
}
