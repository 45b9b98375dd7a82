/*
 * Base activity for in-class screens that turns status codes from the StatusChecker callback
 * getStatus into navigation: the waiting page, work pages, the image browser, random pick, answer
 * race and live streams. For work statuses it posts the given id to the work-id endpoint, then
 * picks a path from the returned type. The work may go to the subclass through pickUpWork, or the
 * detail may be fetched to open a type-specific activity or a web view, or a resource may be
 * fetched for WorkResourceAct. onCreate must build networkRequest before any request runs.
 * pickedUp records that pickUpWork ran, which stops pauseHw in onPause, and many launch helpers
 * finish this activity after starting the next.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

import android.content.Intent
import android.os.Bundle
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.common.ImageBrowserAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.AnswerRaceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.IJKLiveAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.RandomPickAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.UnsupportWorkAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.VLCLiveAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.obsario.ObsaRioAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.mediares.WorkResourceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.readsentence.ReadSentenceAct
import com.lanvifen.wisdomclassstu.act.wisdom.works.workresult.NewShareRankActivity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.interfaces.StatusChecker
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.manager.MdmController
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.migrate.act.WisdomOralAnswerQestionAct
import com.lanvifen.wisdomclassstu.migrate.act.WiseFindTargetSentenceActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadDialogueActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadTargetSentenceActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseReadWordActivity
import com.lanvifen.wisdomclassstu.migrate.act.WiseRequirementAndExampleSpeakAct
import com.lanvifen.wisdomclassstu.models.beans.WisdomWorkIdBean
import com.lanvifen.wisdomclassstu.models.beans.WorkResInfo
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.util.spReadStringOrNull
import com.google.gson.Gson
import common.utils.json.parser.JsonParser
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply pickUpWork and pauseHw; this class calls them from the dispatch code and from
 * onPause.
 */
abstract class BaseOnClassAct : BaseActivity(), StatusChecker {

    /**
     * Backing store for hwType; it starts at 0 until a screen sets a work type.
     */
    protected var currentStep = 0
    /** The work type the screens set; the submit and result pages read it as currentStep. */
    protected open var hwType: Int
        get() = currentStep
        set(value) { currentStep = value }

    /**
     * Set to true right after each pickUpWork call. onPause reads it to skip pauseHw, and
     * openAsParsePage forwards it as isPickup.
     */
    protected var pickedUp = false

    /**
     * Called with isTeaPicked true and the bean's rid for server type "5", and with false and the
     * bean's id when stuSubmit is "1".
     */
    abstract fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean)

    /**
     * Invoked from onPause only while nothing has been picked up and the activity is not
     * finishing.
     */
    abstract fun pauseHw()


    /**
     * Back never leaves the class screen here; it only warns, unless a subclass overrides
     * showQuitWarning.
     */
    override fun onBackPressed() {
        showQuitWarning()
    }

    /**
     * Besides the toast, it logs an analytics event tagged offline when LanManager reports LAN
     * mode, else online.
     */
    protected open fun showQuitWarning() {
        showToast("小主，不要退出课堂哦")
        EventTrackerFactory.create().track(this, "【尝试退出课堂】-状态-多页面合计") {
            put("课堂类型", if (LanManager.instance.isLanMode()) "离线课堂" else "在线课堂")
        }
    }

    /**
     * Returns true for every handled status and false only for unknown codes, so the caller can
     * tell unsupported statuses apart.
     */
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean = status.also { DebugLog.log("dispatchStatus in BaseOnClassAct: =======> status=$it, extraInfo=${extraInfo}") }.run {
        var flag = true
        // These codes are accepted without action and still return true.
        when (this) {
            -2, -1, 2, 9, 100 -> {
                // nothing to do on this page
            }
            1 -> {
                // The waiting page is started before finishing, so this screen is replaced rather
                // than stacked.
                openWaitingPage()
                finish()
            }
            3, 4, 10 -> {
                // The classId argument is used as the work id for the work-id lookup.
                dispatchWorkType(classId)
            }
            8 -> {
                openImageBrowser(extraInfo)
            }
            101 -> {
                // The teacher id comes from the last course saved in shared preferences.
                requestRandomPick(classId, spReadStringOrNull("sp_last_course_teaid"))
            }
            102 -> {
                // extraInfo must be a decimal integer, for example "3" gives quota 3; any other
                // text makes parseInt throw before the intent is built.
                val beatNum = Integer.parseInt(extraInfo)
                val intent = Intent(this@BaseOnClassAct, AnswerRaceAct::class.java)
                intent.putExtra("quota", beatNum)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            103 -> {
                requestAnswerRace(classId, spReadStringOrNull("sp_last_course_teaid"))
            }
            104 -> {
                // live class: VLC player in LAN mode, IJK player otherwise
                if (MdmController.isLiveSupported()) {
                    if (LanManager.instance.isLanMode()) {
                        val intent = Intent(this@BaseOnClassAct, VLCLiveAct::class.java)
                        intent.putExtra("liveUrl", extraInfo)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@BaseOnClassAct, IJKLiveAct::class.java)
                        intent.putExtra("liveUrl", extraInfo)
                        startActivity(intent)
                    }
                } else {
                    // Devices without live support get a placeholder page that is told which
                    // status it stands in for.
                    val intent = Intent(this@BaseOnClassAct, UnsupportWorkAct::class.java)
                    intent.putExtra("status", 104)
                    startActivity(intent)
                }
            }
            else -> {
                // Unknown codes reach only this branch and make getStatus return false.
                showToast("未找到对应页面（$this）， 请升级 APP")
                flag = false
            }
        }
        flag
    }

    protected open fun openWaitingPage() {
        startActivity(Intent(this, WisdomWaitingAct::class.java))
    }

    /**
     * Posts class and teacher ids, then opens AnswerRaceAct in finished mode; beatNum and quota
     * default to 0 when absent. Malformed JSON is swallowed, so nothing opens, and this activity
     * is not finished.
     */
    private fun requestAnswerRace(lastCourseClassId: String, lastCourseTeacherId: String) {
        val params = hashMapOf<String, String>("classid" to lastCourseClassId, "tid" to lastCourseTeacherId)
        networkRequest.post(ApiUrls.answerRaceUrl(), params, { result ->
            try {
                val resultJson = JSONObject(result)
                val beatNum = resultJson.optInt("beatNum", 0)
                val quota = resultJson.optInt("quota", 0)
                val json = resultJson.optJSONArray("result")
                val intent = Intent(this@BaseOnClassAct, AnswerRaceAct::class.java)
                intent.putExtra("isFinished", true)
                // A missing result array leaves json null, so the extra is put as null.
                intent.putExtra("cntdata", json?.toString())
                intent.putExtra("beatNum", beatNum)
                intent.putExtra("quota", quota)
                startActivity(intent)
            } catch (e: JSONException) {
            }
        })
    }

    /**
     * When stuSubmit is exactly "1" the subclass takes the work by id. Any other value fetches the
     * detail first.
     */
    private fun startClassWork(bean: WisdomWorkIdBean) {
        if (bean.stuSubmit == "1") {
            pickUpWork(bean.worktype, bean.id, false)
            pickedUp = true
        } else {
            openWorkDetail(bean.id, bean.worktype)
        }
    }

    private fun openWorkDetail(workId: String, worktype: Worktype) {
        // Falls back to the literal text "null" when no bag id is stored.
        val bagid = spReadString("sp_last_course_bagid", "null", "sp_last_course_bagid")
        val params = HashMap<String, String>()
        params["id"] = workId
        params["bagid"] = bagid
        networkRequest.post(ApiUrls.workDetailUrl(), params, { result ->
            if (worktype.isAsWork)
                openWorkByType(result, worktype.hwType)
            else
                openWebView(result, worktype.localTitle())
        })
    }

    private fun openWorkByType(json: String, hwType: Int) {
        // Each listed code opens its own activity and finishes this one. Any other hwType launches
        // nothing, and this screen stays.
        when (hwType) {
            101 -> launchAndFinish(json, hwType, WiseReadWordActivity::class.java)
            102 -> launchAndFinish(json, hwType, ReadArticleAct::class.java)
            106 -> launchAndFinish(json, hwType, ReadSentenceAct::class.java)
            103 -> launchAndFinish(json, hwType, WiseReadDialogueActivity::class.java)
            116 -> launchAndFinish(json, hwType, WiseFindTargetSentenceActivity::class.java)
            119 -> launchAndFinish(json, hwType, WiseReadTargetSentenceActivity::class.java)
            114 -> launchAndFinish(json, hwType, WisdomOralAnswerQestionAct::class.java)
            118 -> launchAndFinish(json, hwType, ObsaRioAct::class.java)
            117 -> launchAndFinish(json, hwType, WiseRequirementAndExampleSpeakAct::class.java)
        }
    }

    /**
     * Parses the response into WisdomWorkIdBean. A null bean or a type other than "5", "4" or "7"
     * does nothing.
     */
    private fun dispatchWorkType(workId: String) {
        networkRequest.post(ApiUrls.workIdUrl(), hashMapOf("id" to workId), { result ->
            DebugLog.log(result)
            val wisdomWorkIdBean = JsonParser.parseJson(result, WisdomWorkIdBean::class.java)
            if (wisdomWorkIdBean != null) {
                when (wisdomWorkIdBean.type) {
                    "5" -> {
                        // This teacher-picked path passes rid, unlike startClassWork, which passes
                        // id.
                        pickUpWork(wisdomWorkIdBean.worktype, wisdomWorkIdBean.rid, true)
                        pickedUp = true
                    }
                    "4" -> startClassWork(wisdomWorkIdBean)
                    "7" -> openWorkResource(wisdomWorkIdBean.id)
                }
            }
        })
    }

    /**
     * Unlike requestAnswerRace, result is read with optString, so an array arrives as its JSON
     * text and a missing key as an empty string. JSON errors are swallowed.
     */
    private fun requestRandomPick(lastCourseClassId: String, lastCourseTeacherId: String) {
        val params = hashMapOf<String, String>("classid" to lastCourseClassId, "tid" to lastCourseTeacherId)
        networkRequest.post(ApiUrls.randomPickUrl(), params, { result ->
            try {
                val resultJson = JSONObject(result)
                val quota = resultJson.optInt("quota", 0)
                val cntdata = resultJson.optString("result")
                val intent = Intent(this@BaseOnClassAct, RandomPickAct::class.java)
                intent.putExtra("cntdata", cntdata)
                intent.putExtra("quota", quota)
                startActivity(intent)
            } catch (e: JSONException) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // networkRequest is lateinit, so any request made before this line would throw.
        networkRequest = HttpRequestApi.factory.create(this)
        // Registers with the session lifecycle hub; onDestroy unregisters the same instance.
        CourseSessionManager.ActivityLifecycleHub.onCreated(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CourseSessionManager.ActivityLifecycleHub.onDestroyed(this)
    }

    private lateinit var networkRequest: HttpRequestApi

    private fun openWorkResource(workId: String) {
        networkRequest.post(ApiUrls.workResourceUrl(), hashMapOf("id" to workId), { result ->
            DebugLog.log(result)
            // Gson yields null for an empty body, and that null skips the launch.
            val res = Gson().fromJson(result, WorkResInfo::class.java)
            if (res != null) {
                val intent = Intent(this, WorkResourceAct::class.java)
                intent.putExtra("name", res.title)
                val url = res.targetUrl
                val targetUrl = if (url.startsWith("http")) url else "https://" + url
                intent.putExtra("url", targetUrl)
                // biz "7", "8", "14" and "15" map to audio, video, document and picture; anything
                // else sends type -1. Only video adds cover and origin url.
                when (res.biz) {
                    "7" -> intent.putExtra("type", WorkResourceAct.RES_TYPE_AUDIO)
                    "8" -> {
                        intent.putExtra("type", WorkResourceAct.RES_TYPE_VIDEO)
                        intent.putExtra("cover", res.coverImage)
                        intent.putExtra("originUrl", res.filepath)
                    }
                    "14" -> intent.putExtra("type", WorkResourceAct.RES_TYPE_DOCUMENT)
                    "15" -> intent.putExtra("type", WorkResourceAct.RES_TYPE_PICTURE)
                    else -> intent.putExtra("type", -1)
                }
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * It starts from the application context, which on Android needs FLAG_ACTIVITY_NEW_TASK. The
     * detail JSON and numeric type travel as extras.
     */
    private fun launchAndFinish(json: String, type: Int, clz: Class<*>) {
        val intent = Intent(applicationContext, clz)
        intent.putExtra("json", json)
        intent.putExtra("type", type)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Passes the raw detail response; localTitleBar comes from the work type, and newJsType is
     * always false here.
     */
    private fun openWebView(result: String, localTitleBar: Boolean) {
        val intent = Intent(applicationContext, WisdomWebViewAct::class.java)
        intent.putExtra("result", result)
        intent.putExtra("localTitleBar", localTitleBar)
        intent.putExtra("newJsType", false)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Pausing is skipped once work was picked up or while the activity is finishing, for
        // example after a launch helper called finish.
        if (!pickedUp && !isFinishing) pauseHw()
    }

    /**
     * The same workId fills both id and rid; isDraft travels as isSelfSubmit.
     */
    protected fun openJsParsePage(workId: String, isDraft: Boolean = false) {
        val intent = Intent(this, WisdomWebViewAct::class.java)
        intent.putExtra("id", workId)
        intent.putExtra("rid", workId)
        intent.putExtra("isJsResult", true)
        intent.putExtra("isSelfSubmit", isDraft)
        intent.putExtra("newJsType", false)
        startActivity(intent)
        finish()
    }

    /**
     * id fills both rid and id, and the current pickedUp flag goes along as isPickup.
     */
    protected fun openAsParsePage(id: String, parseType: Int, titleName: String, isSelf: Boolean = false) {
        val intent = Intent(this, CourseParserActivity::class.java)
        intent.putExtra("type", parseType)
        intent.putExtra("name", titleName)
        intent.putExtra("rid", id)
        intent.putExtra("id", id)
        intent.putExtra("isPickup", pickedUp)
        intent.putExtra("localData", isSelf)
        startActivity(intent)
        finish()
    }

    /**
     * subject is forwarded as isSubjective, and parseType as hwtype.
     */
    protected fun openShareRank(workId: String, parseType: Int, subject: Boolean) {
        val intent = Intent(this, NewShareRankActivity::class.java)
        intent.putExtra("rid", workId)
        intent.putExtra("hwtype", parseType)
        intent.putExtra("isSubjective", subject)
        startActivity(intent)
        finish()
    }

    /** 跳到图片预览页面 **/
    protected fun openImageBrowser(imgUrl: String) {
        // Wraps the single url in a one-item list and marks the browser as not closeable before
        // finishing this screen.
        val intent = Intent(applicationContext, ImageBrowserAct::class.java)
        intent.putExtra("imageUrls", arrayListOf(imgUrl))
        intent.putExtra("isCloseable", false)
        startActivity(intent)
        finish()
    }

}
