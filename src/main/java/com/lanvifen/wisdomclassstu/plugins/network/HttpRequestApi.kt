package com.lanvifen.wisdomclassstu.plugins.network

import androidx.lifecycle.LifecycleOwner

interface HttpRequestApi {

    /**
     * 带失败回调的post请求
     */
    fun post(url: String, params: HashMap<String, String>, success: (String) -> Unit, failed: ((Int, String) -> Unit)? = null)

    fun uploadFile(url: String, filePath: String, params: HashMap<String, String>,
                   success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit)

    fun downloadFile(url: String, fileDir: String, fileName:String,
                   success: (String) -> Unit, loading: (Float) -> Unit, failed: (Int, String) -> Unit)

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
            // Builds one shared instance lazily. The inner check under the lock makes concurrent
            // first calls create only one.
            if(instance == null) {
                synchronized(this) {
                    if(instance == null)
                        // Bound to a lifecycle that never ends, so this instance's requests are
                        // never cancelled automatically.
                        instance = HttpRequest(AlwaysResumedLifecycleOwner())
                }
            }
            return instance!!
        }

        // Each call builds a new HttpRequest whose requests are cancelled when lifecycleOwner
        // reaches ON_DESTROY.
        fun create(lifecycleOwner: LifecycleOwner): HttpRequestApi {
            return HttpRequest(lifecycleOwner)
        }
    }
}
