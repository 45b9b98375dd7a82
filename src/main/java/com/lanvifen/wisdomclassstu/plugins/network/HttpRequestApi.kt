/*
 * Declares the request operations the app calls and the ways callers obtain an implementation.
 * Alias overloads of post and downloadFile map the many callback names callers use onto the core
 * methods, taking the first non-null callback in each group. The companion, Factory and INSTANCE
 * either return one lazily built shared HttpRequest tied to a lifecycle that never ends, or a new
 * HttpRequest per call tied to the given owner, whose requests are cancelled when that owner is
 * destroyed.
 */
package com.lanvifen.wisdomclassstu.plugins.network

import androidx.lifecycle.LifecycleOwner

interface HttpRequestApi {

    /**
     * 带失败回调的post请求
     */
    fun post(url: String, params: HashMap<String, String>, success: (String) -> Unit, failed: ((Int, String) -> Unit)? = null)

    /**
     * post under the other names callers give the callbacks (success/fail, mSuccess/mFailure, success/error,
     * onResp/onErr, callback) and with any Map of params: each value is sent as its text.
     */
    fun post(url: String, params: Map<String, Any?>, success: ((String) -> Unit)? = null, fail: ((Int, String) -> Unit)? = null,
             mSuccess: ((String) -> Unit)? = null, mFailure: ((Int, String) -> Unit)? = null,
             error: ((Int, String) -> Unit)? = null, onResp: ((String) -> Unit)? = null,
             onErr: ((Int, String) -> Unit)? = null, callback: ((String) -> Unit)? = null) {
        // Null values are dropped and the rest are sent as their toString text. Example:
        // {"id":5,"tag":null} becomes {"id":"5"}.
        val textParams = HashMap<String, String>()
        for ((k, v) in params) {
            if (v != null) textParams[k] = v.toString()
        }
        // Success is picked in the order success, mSuccess, onResp, callback, falling back to a
        // no-op. Failure is picked in the order fail, mFailure, error, onErr, and may stay null.
        post(url, textParams, success ?: mSuccess ?: onResp ?: callback ?: {}, fail ?: mFailure ?: error ?: onErr)
    }

    /** post under the name the Java callers use. */
    fun request(url: String, params: HashMap<String, String>, success: (String) -> Unit, failed: ((Int, String) -> Unit)?) {
        post(url, params, success, failed)
    }

    fun uploadFile(url: String, filePath: String, params: HashMap<String, String>,
                   success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit)

    fun downloadFile(url: String, fileDir: String, fileName:String,
                   success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit)

    /** downloadFile under the other callback names callers use (success/progress/failure, onDownLoadSuccess/onDownLoading/onError). */
    fun downloadFile(url: String, fileDir: String, fileName: String,
                     success: ((String) -> Unit)? = null, progress: ((Float) -> Unit)? = null,
                     failure: ((Int, String) -> Unit)? = null, onDownLoadSuccess: ((String) -> Unit)? = null,
                     onDownLoading: ((Float) -> Unit)? = null, onError: ((Int, String) -> Unit)? = null) {
        // Missing callbacks become no-ops, so this overload always hands the core downloadFile
        // non-null lambdas.
        downloadFile(url, fileDir, fileName, success ?: onDownLoadSuccess ?: {}, progress ?: onDownLoading ?: {},
                failure ?: onError ?: { _, _ -> })
    }

    /**
     * 通过tag的来cancelRequest
     * @param tag 发起请求时使用的tag
     */
    fun cancelRequest(tag: Any)

    fun uploadToOss(filePath: String, tag: Any, success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit)

    companion object {

        private var instance: HttpRequestApi? = null

        /**
         * 不带生命周期的实例
         * 返回的Http对象不能销毁
         */
        fun getInstance(): HttpRequestApi {
            // The outer test skips locking once the instance exists. The inner test stops two
            // threads that both passed the outer one from each building an instance.
            if(instance == null) {
                synchronized(this) {
                    if(instance == null)
                        // Tied to AlwaysResumedLifecycleOwner, so this shared instance never
                        // receives ON_DESTROY and its requests are never cancelled automatically.
                        instance = HttpRequest(AlwaysResumedLifecycleOwner())
                }
            }
            return instance!!
        }

        fun create(lifecycleOwner: LifecycleOwner): HttpRequestApi {
            // Builds a new instance on every call, and each call registers another observer on the
            // owner.
            return HttpRequest(lifecycleOwner)
        }

        // The other forms callers reach an instance by: without an owner the shared instance, with an owner
        // one bound to it.
        val factory: Factory
            get() = Factory

        // Forms without an owner return the shared instance, and forms with an owner all delegate
        // to create(owner).
        fun create(): HttpRequestApi = getInstance()

        fun getInstance(lifecycleOwner: LifecycleOwner): HttpRequestApi = create(lifecycleOwner)

        fun get(lifecycleOwner: LifecycleOwner): HttpRequestApi = create(lifecycleOwner)

        fun bind(lifecycleOwner: LifecycleOwner): HttpRequestApi = create(lifecycleOwner)

        fun getApi(lifecycleOwner: LifecycleOwner): HttpRequestApi = create(lifecycleOwner)

        fun from(lifecycleOwner: LifecycleOwner): HttpRequestApi = create(lifecycleOwner)
    }

    /** HttpRequestApi.factory / HttpRequestApi.Factory (Java: Factory.create(owner)). */
    object Factory {
        @JvmStatic
        fun create(): HttpRequestApi = Companion.getInstance()

        @JvmStatic
        fun create(lifecycleOwner: LifecycleOwner): HttpRequestApi = Companion.create(lifecycleOwner)

        fun instance(): HttpRequestApi = Companion.getInstance()

        fun getInstance(): HttpRequestApi = Companion.getInstance()

        fun getApi(): HttpRequestApi = Companion.getInstance()
    }

    /** Java: HttpRequestApi.INSTANCE.with(owner). */
    object INSTANCE {
        @JvmStatic
        fun with(lifecycleOwner: LifecycleOwner): HttpRequestApi = Companion.create(lifecycleOwner)
    }
}
