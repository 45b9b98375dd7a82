/*
 * Hosts a WebView fragment that shows a classroom homework page and answers the events the page
 * sends back. setupData picks the page address from intent extras and hands every extra to the
 * fragment. customizedLocalEvent then routes page events: "wise_submit" goes to submitWork,
 * passing through uploadPhoto first when the answer carries a local photo, and photo events open
 * the camera once camera permission is granted. The flags isSelfSubmit, isSubmitSuccess,
 * autoSubmit and hasSubmit, together with workType and rid from pickUpWork, decide whether a
 * successful submit only locks the page or moves on to the statistics or ranking pages. onCreate
 * must run initTitleBar before setupData, because the later code relies on mReq and webviewFrag
 * existing.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils
import com.lanvifen.wisdomclassstu.homework.parse.StringUtils
import com.lanvifen.wisdomclassstu.interfaces.CustomEventListener
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.migrate.camera.CameraActivity
import com.lanvifen.wisdomclassstu.migrate.customview.ScoreDialog
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.PermissionRequester
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.showToastRes
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import com.gyf.barlibrary.ImmersionBar
import common.utils.json.parser.JsonParser
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import java.io.File
import java.io.IOException

/**
 * @description 进入作业的webView界面
 */
class WisdomWebViewAct : BaseOnClassAct(), CustomEventListener {
    /**
     * Assigned only in setupData, so every sendJsEvent call, including the one in onPause, depends
     * on onCreate having run setupData.
     */
    private lateinit var webviewFrag: BaseWebViewFragment
    /**
     * Created in initTitleBar and used by submitWork and by the LAN branch of uploadPhoto.
     */
    private lateinit var mReq: HttpRequestApi
    /**
     * Built on the first photo upload and reused for later ones, so the cancel settings are
     * applied only once.
     */
    private var picUploadingDialog: LoadingDialog? = null
    /**
     * Runs the delayed steps: 150 ms before dispatching "wise_submit" and 2000 ms before opening a
     * vote work's parse page.
     */
    private val handler = Handler()

    // 作业id
    private var rid: String? = null
    // 提交的内容
    private var cntData: String? = null
    // 是否jsCallback
    private var isJsResult = false
    // 是否已提交
    private var hasSubmit = false
    // 是否自提交
    private var isSelfSubmit = false
    // 自提交后是否提交成功
    private var isSubmitSuccess = false
    // 题型
    private var workType: Worktype? = null
    // 照出相片回调
    private var callbackName = ""
    // 是否自动提交
    private var autoSubmit = true

    /**
     * Replaced on every takePhoto or checkPhoto event, so permission results always go to the
     * callback of the most recent request.
     */
    private lateinit var mPermissionUtil: PermissionRequester
    /**
     * The isSelfSubmit extra marks the work as already submitted successfully, so pickUpWork skips
     * submitting and goes straight to the results pages.
     */
    private fun initTitleBar() {
        mReq = HttpRequestApi.factory.create(this)
        if (intent.getBooleanExtra("isSelfSubmit", false)) {
            isSelfSubmit = true
            isSubmitSuccess = true
        }
        // localTitleBar defaults to true and shows the native title; false hides the title and
        // instead colours and sets up the status bar view.
        if (intent.getBooleanExtra("localTitleBar", true)) {
            setTitleText("我的题目")
            setTitleBg(Color.rgb(245, 245, 245))
            if (intent.getBooleanExtra("isHis", false)) {
                setLeftIcon(R.drawable.ic_arrow_back_selector)
            }
        } else {
            findViewById<View>(R.id.status_bar_view).setBackgroundColor(Color.WHITE)
            initStatusBar()
            hideTitle()
        }
    }

    private fun showStarRewards(stars: String) {
        // Only the strings "4" and "5" show a dialog; any other value, for example "3", shows
        // nothing here, although getStatus still forwards it to the page.
        if (stars == "4") { // 四星
            ScoreDialog(this, 4).show()
        }
        if(stars == "5") { // 五星
            ScoreDialog(this, 5).show()
        }
    }

    // 提交作业
    private fun submitWork(json: String) {
        // Each top-level key is copied as a string, so a nested object such as "ans" is posted as
        // its JSON text; if the JSON cannot be parsed, nothing is posted and no message is shown.
        try {
            val jsonObject = JSONObject(json)
            val maps = HashMap<String, String>()
            jsonObject.keys().forEach {
                val value = jsonObject.getString(it)
                maps[it] = value
            }
            val submitUrl = ApiUrls.submitUrl()
            // A network error only shows a toast and leaves the button state and the flags
            // unchanged; the response handler below decides everything else.
            mReq.post(submitUrl, maps, { res ->
                val status = HwJsonParser.getJsonString(res, "status")
                // Only "true" or "1" count as success; any other status, including a missing one,
                // goes to the error branch.
                if (status == "true" || status == "1") {
                    isSubmitSuccess = true
                    // Disables the title button so the same answers cannot be posted twice.
                    findViewById<EkButton>(R.id.common_title_right).isClickable = false

                    // Since && binds tighter than ||, this reads (isSelfSubmit && last event type
                    // 3) || autoSubmit; after the user confirms or pickUpWork forces a submit,
                    // autoSubmit is false, so the statistics branch runs unless the self-submit
                    // case applies.
                    if (isSelfSubmit && CourseSessionManager.getLastEventType() == 3 || autoSubmit) {
                        setSubmitButton(true)
                        HwJsonParser.getJsonString(res, "result")?.let {
                            if (it != "") {
                                // The result is the submission order: with 3 the toast says you
                                // were the 3rd to submit, while 11 falls through to the generic
                                // hint.
                                val rank = it.toInt()
                                if (rank <= 10) {
                                    showToast(this, "你是第" + rank + "个提交的")
                                } else {
                                    showToastRes(
                                        this,
                                        R.string.wisdom_class_submit_hint
                                    )
                                }
                            }
                        }
                        // Tells the page that answers can no longer change, passing it the raw
                        // server response.
                        webviewFrag.sendJsEvent("noallowchange", res)
                        // 是否提交过
                        hasSubmit = true // 是否提交过
                        isSelfSubmit = true // 是否自己提交
                    } else {
                        // 进入统计
                        workType?.let {
                            if (it.isVoteWork) {
                                // Vote work waits 2000 ms before opening its parse page; a missing
                                // rid is sent as the literal text "null".
                                handler.postDelayed({
                                    openJsParsePage(rid ?: "null")
                                }, 2000)
                            } else {
                                openShareRank(rid ?: "null", it.hwType, it.isSubjectiveWork)
                            }
                        }
                    }
                } else {
                    // Resetting both flags makes a later pickUpWork submit again instead of
                    // jumping to the results.
                    showToastRes(this, R.string.wisdom_class_submit_error_hint)
                    findViewById<EkButton>(R.id.common_title_right).isClickable = true
                    isSelfSubmit = false
                    isSubmitSuccess = false
                }
            }, { _, _ ->
                showToast(this, "提交失败，请稍后重试")
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // 打开照相机
    private fun openCamera(json: String) {
        // The page may name its own callback and otherwise gets "cameraCB"; if the JSON is
        // malformed, the old name is kept and the camera still opens.
        try {
            val jsonObject = JSONObject(json)
            callbackName = jsonObject.optString("callback", "cameraCB")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val intent = Intent(
            this@WisdomWebViewAct,
            CameraActivity::class.java
        )
        // showPhoto uses the same request code, so onActivityResult handles results from both
        // camera launches in one place.
        startActivityForResult(intent, 40219)
    }

    // 初始化StatusBar
    private fun initStatusBar() {
        // Called from onCreate, and again from initTitleBar when the native title is hidden.
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.status_bar_view))
            .statusBarDarkFont(true, 0.3f)
            .init()
    }

    /**
     * A missing filePath turns into the marker "fail" and only shows a toast; a value starting
     * with "http" (which also covers https) opens the image browser on that single URL, and
     * anything else is treated as a local file and reopened in CameraActivity with the submitted
     * flag.
     */
    private fun showPhoto(json: String, hasSubmited: Boolean) {
        try {
            val imgSrc = JSONObject(json).optString("filePath", "fail")
            if (imgSrc == "fail") {
                showToast(this, "参数错误，无法查看")
            } else {
                if (imgSrc.startsWith("http")) {
                    val urlList = ArrayList<String>()
                    urlList.add(imgSrc)
                    HwTextUtils.openImageBrowser(this, urlList, 0, 1)
                } else {
                    val intent = Intent(
                        this@WisdomWebViewAct,
                        CameraActivity::class.java
                    )
                    intent.putExtra("mPhotoName", imgSrc)
                    intent.putExtra("hasSubmit", hasSubmited)
                    startActivityForResult(intent, 40219)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Uploads the photo first, then writes the resulting URL into ans.ans.photo of the original
     * answer JSON and submits it; the path depends on whether LAN mode is active.
     */
    private fun uploadPhoto(filePath: String, json: String) {
        if (null == picUploadingDialog) {
            picUploadingDialog = LoadingDialog(this)
            picUploadingDialog?.apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        picUploadingDialog?.setHint("图片上传中")
        picUploadingDialog?.show()

        // In LAN mode, the file and the student uid go to the upload address after LanManager
        // rewrites it; a success reply has status "0" and carries the URL at data.url.
        if (LanManager.instance.isLanMode()) {
            val maps: HashMap<String, String> =
                hashMapOf("uid" to EkwWisdomStuApp.instance.uid)
            val uploadUrl = "https://mapi.school.example/wisestu/index/uploads"
            mReq.uploadFile(LanManager.instance.rewriteIfLan(uploadUrl), filePath, maps, {
                // The dialog is dismissed only while the activity is still alive; the reply is
                // parsed either way.
                if (!isFinishing) {
                    picUploadingDialog?.dismiss()
                }
                try {
                    val res = JSONObject(it)
                    if ("0" == res.getString("status")) {
                        val url = res.getJSONObject("data").getString("url")
                        val json2obj = JSONObject(json)
                        json2obj.getJSONObject("ans").getJSONObject("ans")
                            .put("photo", url)
                        submitWork(json2obj.toString())
                    } else {
                        showToast(this, "图片上传失败")
                    }
                } catch (e: JSONException) {
                    showToast(this, "图片上传失败")
                }
            }, NoOpFloatCallbackOne, { _, _ ->
                if (!isFinishing) {
                    picUploadingDialog?.dismiss()
                }
                showToast(this, "图片上传失败")
            })
        } else {
            // Outside LAN mode the file goes to OSS, with the local path also used as the object
            // key; the success callback receives the stored file's address.
            val requester: HttpRequestApi = HttpRequestApi.factory.create(this)
            requester.uploadToOss(
                filePath,
                filePath,
                {
                    if (!isFinishing) {
                        picUploadingDialog?.dismiss()
                    }
                    try {
                        val json2obj = JSONObject(json)
                        json2obj.getJSONObject("ans").getJSONObject("ans")
                            .put("photo", it)
                        submitWork(json2obj.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: XmlPullParserException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                },
                NoOpFloatCallbackTwo,
                { _, _ ->
                    if (!isFinishing) {
                        picUploadingDialog?.dismiss()
                    }
                    showToast(this, "图片上传失败")
                })
        }
    }

    /**
     * data init
     */
    private fun setupData() {
        // The page is picked by the first match, in order: isJsResult opens the analysis page with
        // js=1, isSelfSubmit opens the work page with isSelfSubmit=1, and result content opens the
        // work page with the id parsed from that content; if none match, the url is empty.
        cntData = intent.getStringExtra("result")
        isSelfSubmit = intent.getBooleanExtra("isSelfSubmit", false)
        isJsResult = intent.getBooleanExtra("isJsResult", false)
        rid = intent.getStringExtra("rid")
        val mMainUrl = when {
            isJsResult -> {
                DebugLog.logDebug("isJsResult =====> but rid = $rid")
                StringUtils.buildRequestUrl(
                    this@WisdomWebViewAct, "https://res.school.example/pro/wisestu/1.6/stable/coursing/analyze.html",
                    arrayOf("id", "js"), arrayOf(rid, "1")
                )
            }
            isSelfSubmit -> { // 自提交
                StringUtils.buildRequestUrl(
                    this@WisdomWebViewAct, "https://res.school.example/pro/wisestu/1.6/stable/coursing/doWork.html",
                    arrayOf("id", "isSelfSubmit"), arrayOf(rid, "1")
                )
            }
            // Only this branch shows the "提交" button, wired to a confirmation dialog.
            cntData != null -> {
                val alertDialog = CommonAlertDialog(this@WisdomWebViewAct)
                val message = getString(R.string.wisdom_class_sub_hint)
                // On confirm, the submit is marked as the user's own and not automatic, the
                // keyboard is closed, and 150 ms later "wise_submit" is dispatched so the page
                // sends its answers back through customizedLocalEvent.
                alertDialog.setConfirmListener { dia, _ ->
                    dia.dismiss()
                    isSelfSubmit = true // 是否自己提交
                    autoSubmit = false
                    webviewFrag.sendJsEvent("closeKeyBoard", "")
                    handler.postDelayed({
                        webviewFrag.dispatchJsEvent("wise_submit")
                    }, 150L)
                }
                alertDialog.setMessage(message)
                setSubmitButton(false)
                findViewById<EkButton>(R.id.common_title_right).visibility = View.VISIBLE
                findViewById<EkButton>(R.id.common_title_right).setOnClickListener(
                    ShowDialogClickListener(
                        alertDialog
                    )
                )
                val workEntity =
                    JsonParser.fromJson(cntData, WisdomWorkEntity::class.java)
                StringUtils.buildRequestUrl(
                    this@WisdomWebViewAct, "https://res.school.example/pro/wisestu/1.6/stable/coursing/doWork.html",
                    arrayOf("id"), arrayOf(workEntity.id)
                )
            }
            else -> ""
        }
        Log.e("asdfg", "setupData: " + "mMainUrl = " + mMainUrl)
        // The url travels as an intent extra, so the fragment receives it through its arguments
        // together with every other extra.
        intent.putExtra("url", mMainUrl)
        // 创建WebView的Fragment
        webviewFrag = BaseWebViewFragment.newInstance("webview").also {
            // Extras are merged over any existing arguments, so an extra with the same key
            // replaces the earlier value.
            val args = it.arguments ?: Bundle()
            args.putAll(intent.extras)
            it.arguments = args
        }
        replaceFragment(R.id.wisdom_base_webview_container, webviewFrag, false)
    }

    private fun setSubmitButton(hasSubmit: Boolean) {
        // Submitted state shows grey "已提交" text with no fill or border and no click animation;
        // otherwise the button is white with a primary-colour rounded border.
        if (hasSubmit) {
            findViewById<EkButton>(R.id.common_title_right).apply {
                text = "已提交"
                setTextColor(Color.parseColor("#c7c7c7"))
                setStyle(0, 0, 0, 0f)
                setClickAnim(0)
            }
        } else {
            findViewById<EkButton>(R.id.common_title_right).apply {
                text = "提交"
                setFillColor(Color.WHITE)
                val btnColor: Int = resources.getColor(R.color.colorPrimary)
                setStyle(btnColor, 0, btnColor, resources.getDimension(R.dimen.common_18dp))
                setClickAnim(1)
            }
        }
    }

    // 处理js消息
    override fun customizedLocalEvent(type: String, json: String): Boolean {
        // Returns true for the event types handled here and false for the rest, so the caller can
        // deal with them.
        when (type) {
            "getCntData" -> {
                try {
                    // The page names the function that should receive the content; the reply is
                    // posted to the UI thread before calling into the fragment, and a null cntData
                    // is sent as an empty string.
                    val callback = JSONObject(json).getString("callback")
                    runOnUiThread {
                        webviewFrag.sendJsEvent(callback, cntData ?: "")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            "wise_submit" -> { //完成作业提交作业
                try {
                    val jsonAns = JSONObject(json)
                    // A photo value longer than 5 characters is treated as a local path that must
                    // be uploaded first, while shorter values such as "" are submitted directly;
                    // if there is no ans.ans.photo, the exception path submits the JSON unchanged.
                    val photo = jsonAns.getJSONObject("ans").getJSONObject("ans")
                        .getString("photo")
                    if (photo.length > 5) {
                        uploadPhoto(photo, json)
                    } else {
                        submitWork(json)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    submitWork(json)
                }
            }
            "takePhoto" -> {
                // Camera permission is requested on each event; the camera opens only after it is
                // granted.
                mPermissionUtil = PermissionRequester(object : PermissionRequester.PermissionCallback {
                    override fun onGranted(permissionUtil: PermissionRequester, requestCode: Int) {
                        openCamera(json)
                    }

                    override fun onDenied(permissionUtil: PermissionRequester, requestCode: Int) {
                        showToast(this@WisdomWebViewAct, "未获得相机权限，无法使用拍照答题")
                    }
                })
                mPermissionUtil.request(this@WisdomWebViewAct, Manifest.permission.CAMERA, 11111, true)
            }
            "checkPhoto" -> {
                // Viewing a photo can reopen the camera screen, so the same permission is
                // requested and hasSubmit is passed along.
                mPermissionUtil = PermissionRequester(object : PermissionRequester.PermissionCallback {
                    override fun onGranted(permissionUtil: PermissionRequester, requestCode: Int) {
                        showPhoto(json, hasSubmit)
                    }

                    override fun onDenied(permissionUtil: PermissionRequester, requestCode: Int) {
                        showToast(this@WisdomWebViewAct, "未获得相机权限，无法使用拍照答题")
                    }
                })
                mPermissionUtil.request(this@WisdomWebViewAct, Manifest.permission.CAMERA, 11111, true)
            }
            "statisticalEvent" -> {
                val jsonObject = JSONObject(json)
                val event: String = jsonObject.optString("event", "")
                val mapsJson = jsonObject.optJSONObject("maps")
                if (event != "") {
                    if (mapsJson != null) {
                        val maps = HashMap<String, String>()
                        mapsJson.keys().forEach {
                            val value = mapsJson.getString(it)
                            maps[it] = value
                        }
                    }
                }
            }
            else -> return false
        }
        // Reached by every handled type, telling the caller the event was consumed.
        return true
    }

    /**
     * Pause requests are ignored on this screen.
     */
    override fun pauseHw() {}

    override fun showQuitWarning() {
        // History views close at once, without the quit warning.
        if (intent.getBooleanExtra("isHis", false)) {
            finish()
        } else {
            super.showQuitWarning()
        }
    }

    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        // Status 4 with a positive number is a star rating: "5" shows the five-star dialog and
        // sends changeStars "5" to the page, while "0" falls through to the parent handling.
        if (status == 4 && extraInfo.toInt() > 0) {
            showStarRewards(extraInfo)
            // 发送星星评定
            webviewFrag.sendJsEvent("changeStars", extraInfo)
            return true
        }
        return super.getStatus(status, extraInfo, classId)
    }

    // 成功拍照之后，触发callback
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results from CameraActivity are handled; the picture path goes to the
        // page function recorded by the most recent openCamera.
        if (requestCode == 40219 && resultCode == RESULT_OK) {
            if (null == data) return
            val pictureName = data.getStringExtra("pictureName")
            if (pictureName != null) {
                val picFile = File(pictureName)
                webviewFrag.sendJsEvent(callbackName, picFile.path)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // initTitleBar must come before setupData because it creates mReq and reads the
        // self-submit flags first.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_wisdom_base_webview)
        initStatusBar()
        initTitleBar()
        setupData()
    }

    override fun onPause() {
        // Asks the page to pause audio; this relies on setupData having created webviewFrag in
        // onCreate.
        super.onPause()
        // 通知WebView.js 发送onPause事件
        webviewFrag.sendJsEvent("ToPauseAudio", "")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the requester created by the latest photo event, which calls its
        // onGranted or onDenied.
        mPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }


    // 选取要提交的作业
    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
        // Records the work type and id that submitWork later uses to choose between the statistics
        // and ranking pages.
        DebugLog.logDebug("type = " + workType.hwType + ", rid = " + hwId + ", hasTeaPicked = " + isTeaPicked)
        this.workType = workType
        this.rid = hwId
        // If the work was already submitted successfully by the student, go straight to the
        // results (vote work after 2000 ms); otherwise force a submit with autoSubmit off, so a
        // successful post leads on to the results as well.
        if (isSelfSubmit && isSubmitSuccess) {
            if (workType.isVoteWork) {
                handler.postDelayed({
                    openJsParsePage(hwId)
                }, 2000)
            } else {
                openShareRank(hwId, workType.hwType, workType.isSubjectiveWork)
            }
        } else {
            webviewFrag.sendJsEvent("closeKeyBoard", "")
            autoSubmit = false
            handler.postDelayed({
                webviewFrag.dispatchJsEvent("wise_submit")
            }, 150L)
        }
    }
}
