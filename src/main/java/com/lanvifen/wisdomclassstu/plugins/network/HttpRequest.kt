/*
 * Sends the app's HTTP posts, file uploads, downloads and object-storage uploads through
 * HttpProxy.getInstance(), and cancels them when the owning lifecycle reaches ON_DESTROY. Each
 * request records a tag in tags. onDestroy hands those tags to cancelAll, which cancels each one
 * that is still recorded and empties the set. Post results go through ResultCallBack, which
 * unwraps the server's status/data envelope and handles the token-expired code itself before the
 * caller's callbacks see anything. Device and login fields from getCommonParams are merged into
 * post and upload parameters.
 */
package com.lanvifen.wisdomclassstu.plugins.network

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.lanvifen.http.common.Config
import com.lanvifen.http.common.HttpProxy
import com.lanvifen.http.common.interfaces.CallBack
import com.lanvifen.http.common.interfaces.ProgressCallBack
import com.lanvifen.http.okgoclient.OkGoWrapper
import com.lanvifen.http.okgoclient.exception.ResultException
import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback
import com.lanvifen.http.okgoclient.service.OSSFileUploaderService
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.util.DeviceInfo
import com.lanvifen.wisdomclassstu.util.SystemFileUtils
import com.lanvifen.wisdomclassstu.util.extractLocation
import com.lanvifen.wisdomclassstu.util.getVersionName
import com.lanvifen.wisdomclassstu.util.onTokenExpired
import com.lanvifen.wisdomclassstu.util.showToast
import org.json.JSONException
import org.json.JSONObject
import java.io.File

internal class HttpRequest(owner: LifecycleOwner, autoCancel: Boolean = true) :
        LifecycleObserver, HttpRequestApi {

    private val daddyLifeCycle = owner
    /**
     * Holds the tags of requests started here: nanoTime values for posts, file paths for uploads,
     * URLs for downloads and caller tags for OSS uploads. Because it is a set, a repeated path or
     * URL is stored once.
     */
    private val tags = HashSet<Any>()
    /**
     * Set by cancelAll and never reset. After it is set, finished posts stop removing their tag.
     */
    private var canceled = false //用于区分页面是否被销毁

    /**
     * Callback for post. mTag is the same value given to the proxy, so a finished request removes
     * exactly its own entry from tags.
     */
    inner class ResultCallBack(private val success: (String) -> Unit,
                               private val failed:((Int, String) -> Unit)?, private val mTag: Any): CallBack {

        override fun onFinish() {
            // Once cancelAll has run, tags is already empty, so removal is skipped.
            if(!canceled) {
                tags.remove(mTag)
            }
        }

        override fun onStart() {
        }

        override fun onError(code: Int, error: Throwable?) {
            // A ResultException supplies its own toast text. Any other throwable gives its
            // message, or the default text when the throwable or its message is null.
            when(error) {
                is ResultException ->{
                    failed?.invoke(code, error.toastMessage)
                }
                else ->{
                    failed?.invoke(code, error?.message ?: "未知错误")
                }
            }
        }

        override fun onSuccess(result: String?) {
            if(result == null) {
                failed?.invoke(-1000, "result is null")
            } else {
                try {
                    // A missing status counts as success because optInt defaults to 0. Example:
                    // {"status":0,"data":"ok"} calls success("ok").
                    // {"status":1,"data":{"intend":10000}} shows the default expiry toast and
                    // calls onTokenExpired without calling failed.
                    // {"status":1,"data":{"intend":42,"error_msg":"x"}} calls failed(42, "x").
                    val data = JSONObject(result)
                    //检查是否登录自动退出
                    if(data.optInt("status") == 0) {
                        success(data.getString("data"))
                    } else {
                        val eData = data.getJSONObject("data")
                        val errorCode = eData.getInt("intend")
                        if(errorCode == 10000) {
                            val message = eData.optString("error_msg", "登录过期，请重新登录")
                            showToast(EkwWisdomStuApp.instance, message)
                            onTokenExpired(EkwWisdomStuApp.instance)
                        } else {
                            val message = eData.optString("error_msg", "未知错误")
                            failed?.invoke(errorCode, message)
                        }
                    }
                } catch (e: JSONException) {
                    // Reached when the body is not JSON, or when data or intend is missing or of
                    // the wrong type. Every such case reports -1001.
                    failed?.invoke(-1001, "数据解析失败")
                }
            }
        }

        override fun onCacheSuccess(result: String?) {
        }
    }

    /**
     * Scales upload progress to a percentage (0.25 becomes 25). It passes the raw result text to
     * success, turning null into an empty string.
     */
    inner class UploadCallBack(private val success: (String) -> Unit,
                               private val loading: (Float) -> Unit,
                               private val failed: (Int, String) -> Unit) : ProgressCallBack {
        override fun onProgress(progress: Float, currentSize: Long, totalSize: Long) {
            loading(progress * 100)
        }

        override fun onFinish() {
        }

        override fun onStart() {
        }

        override fun onError(code: Int, error: Throwable?) {
            // Only ResultException errors reach failed; other throwables produce no callback.
            if(error is ResultException)
                failed(code, error.toastMessage ?: "未知错误")
        }

        override fun onSuccess(result: String?) {
            success(result ?: "")
        }

        override fun onCacheSuccess(result: String?) {
        }
    }

    /**
     * Nested rather than inner, so it never touches tags or canceled. Its percent is passed on
     * without the ×100 scaling the other progress callbacks apply.
     */
    class OssUploadCallBack(private val success: (String) -> Unit,
                            private val loading: (Float) -> Unit,
                            private val failed: (Int, String) -> Unit) : OSSFileUploadCallback {
        override fun onLoading(percent: Float, requestCode: Int) {
            Log.e("asdfg", "percent = $percent")
            loading(percent)
        }

        override fun onFailure(filePath: String?, code: Int, message: String?, requestCode: Int, costTime: Long) {
            Log.e("asdfg", "result = $code, $message")
            failed(code, message ?: "未知错误")
        }

        override fun onOssOrder(bucketName: String?, requestCode: Int) {
        }

        /**
         * The uploaded file's address is read from the "Location" value in result. A null or empty
         * result reports 4000.
         */
        override fun onSuccess(fileKey: String?, result: String?, requestCode: Int, costTime: Long) {
            Log.e("asdfg", "result = $result")
            if(result == null) {
                failed(4000, "数据解析失败")
            } else {
                val loc = result.extractLocation("Location")
                if(loc != "")
                    success(loc)
                else
                    failed(4000, "数据解析失败")
            }
        }

        override fun onStart(requestCode: Int) {
        }
    }

    /**
     * Uses the same progress scaling as UploadCallBack, and again only ResultException errors
     * reach failed.
     */
    inner class DownloadCallBack(private val success: (String) -> Unit,
                                 private val loading: (Float) -> Unit,
                                 private val failed: (Int, String) -> Unit): ProgressCallBack {

        override fun onProgress(progress: Float, currentSize: Long, totalSize: Long) {
            loading(progress * 100)
        }

        override fun onFinish() {
        }

        override fun onStart() {
        }

        override fun onError(code: Int, error: Throwable?) {
            if(error is ResultException)
                failed(code, error.toastMessage ?: "未知错误")
        }

        override fun onSuccess(result: String?) {
            success(result!!)
        }

        override fun onCacheSuccess(result: String?) {
        }
    }

    /**
     * Registering here is what lets ON_DESTROY reach onDestroy. Every construction also
     * re-initialises the client held by HttpProxy.getInstance() with a default Config.
     */
    init {
        daddyLifeCycle.lifecycle.addObserver(this)
        val config = Config.Builder().build()
        HttpProxy.getInstance().initClient(OkGoWrapper(EkwWisdomStuApp.instance, config))
    }

    override fun uploadFile(url: String, filePath: String, params: HashMap<String, String>,
                            success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit) {
        // The file path doubles as the request tag. Merge order sets precedence: common params go
        // in first, caller params override them, and the File replaces any caller value under the
        // key file.
        tags.add(filePath)
        val realParam = HashMap<String, Any>()
        for((k, v) in getCommonParams()) {
            realParam[k] = v
        }
        for(p in params.entries) {
            realParam[p.key] = p.value
        }
        realParam["file"] = File(filePath)
        HttpProxy.getInstance().upload(url, filePath, HashMap(), realParam, false, UploadCallBack(success, loading, failed))
    }

    override fun downloadFile(url: String, fileDir: String, fileName: String,
                            success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit) {
        // The URL is also the tag, so two downloads of the same URL share a single entry in tags.
        tags.add(url)
        HttpProxy.getInstance().download(url, url, HashMap(), fileDir, fileName, false, DownloadCallBack(success, loading, failed))
    }

    /**
     * OnLifeCycleEvent注解这个方法
     * 然后这个方法会在页面销毁的时候被执行
     *
     * 也就相当于daddyLifeCycle会持有这个类实例的引用
     * 随着页面销毁也被销毁
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // An instance built on AlwaysResumedLifecycleOwner never gets here, because that lifecycle
        // never dispatches events.
        cancelAll()
        daddyLifeCycle.lifecycle?.removeObserver(this)
    }


    /**
     * filePath is ignored, so every OSS upload gets the same value.
     */
    private fun getUploadBlockSize(filePath: String): Int{
        return 4
    }

    /**
     * Cancels through the proxy only. The tag stays in tags, so cancelAll will cancel it again
     * later.
     */
    override fun cancelRequest(tag: Any) {
        HttpProxy.getInstance().cancelTag(tag)
    }

    override fun uploadToOss(filePath: String, tag: Any, success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit) {
        // The same tag is tracked here and handed to the uploader, so cancelAll cancels it by that
        // value. The address passes through LanManager.rewriteIfLan before use.
        tags.add(tag)
        val callBack = OssUploadCallBack(success, loading, failed)
        val ossUploader = OSSFileUploaderService(callBack)
        ossUploader.upload(LanManager.rewriteIfLan("https://upload.portal.example/getPass?"),
                tag, true, null, filePath, getUploadBlockSize(filePath), 0)
    }

    override fun post(url: String, params: HashMap<String, String>, success: (String) -> Unit, failed: ((Int, String) -> Unit)?) {
        // nanoTime gives each post its own tag for later cancellation. The same value goes to
        // ResultCallBack so that onFinish removes it.
        val tag = System.nanoTime()
        tags.add(tag)
        HttpProxy.getInstance().post(url, tag, addCommonParams(params), true, ResultCallBack(success, failed, tag))
    }

    private fun cancelAll() {
        // The flag is set first so that ResultCallBack.onFinish stops removing from tags while the
        // set is walked and then cleared.
        canceled = true
        tags.forEach {
            HttpProxy.getInstance().cancelTag(it)
        }
        tags.clear()
    }

    /**
     * Mutates and returns the caller's map. Keys the caller already set are kept, and common
     * values only fill the gaps. Example: a caller map {"v":"2"} keeps v=2 and gains os, product
     * and the other common fields.
     */
    private fun addCommonParams(map: HashMap<String, String>): HashMap<String, String> {
        for((k, v) in getCommonParams()) {
            if(!map.containsKey(k)) {
                map[k] = v
            }
        }
        return map
    }

    fun getCommonParams(): HashMap<String, String> {
        // Built fresh on each call, so current login values and device data are read every time.
        val map = hashMapOf(
                "v" to "1.6",
                "os" to "Android",
                "product" to "wisestu",
                "osv" to DeviceInfo.osVersion,
                "driverType" to DeviceInfo.model,
                "driverCode" to EkwWisdomStuApp.instance.getVersionName(),
                "deviceToken" to SystemFileUtils.getMacAddress(EkwWisdomStuApp.instance.applicationContext))
        // Compares with the text "null", not with a null reference. uid and token are added only
        // when uid holds some other text.
        if(EkwWisdomStuApp.instance.uid != "null") {
            map["uid"] = EkwWisdomStuApp.instance.uid
            map["token"] = EkwWisdomStuApp.instance.token
        }
        return map
    }
}
