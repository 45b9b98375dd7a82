package com.lanvifen.wisdomclassstu.act.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.lanvifen.ekwplugins.jsbridge.x5.EkwJsInterface
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.interfaces.CustomEventListener
import org.json.JSONException
import org.json.JSONObject

/**
 * A fragment holding one web view that loads the "url" argument. The page gets the user's uid,
 * author_id and token as query parameters unless they are in the url already or setUseRawUrl(true)
 * was called. Events go to the page through its bridge object (bridgeClass.toJsEvent).
 */
open class BaseWebViewFragment : BaseFragment() {

    private var url: String? = null
    private var useRawUrl = false
    protected var webView: WebView? = null
    private var loadingView: View? = null
    private var againLoadingView: View? = null

    /**
     * Runs from onAttach: takes the url from the arguments; subclasses set theirs before calling
     * super.
     */
    override fun onContextAttached(context: Context) {
        arguments?.getString("url")?.let { url = it }
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setUseRawUrl(useRawUrl: Boolean) {
        this.useRawUrl = useRawUrl
    }

    override fun getLayoutId(): Int = R.layout.frag_webview_base

    @SuppressLint("SetJavaScriptEnabled")
    override fun bindActivity(act: Context) {
        val root = view ?: return
        loadingView = root.findViewById(R.id.webview_frag_base_loading)
        againLoadingView = root.findViewById(R.id.webview_frag_base_again_loading)
        val web = WebView(act)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.useWideViewPort = true
        web.settings.allowFileAccess = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadingView?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                loadingView?.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failed page shows the reload hint, not a failed image or script.
                if (request == null || request.isForMainFrame) {
                    loadingView?.visibility = View.GONE
                    againLoadingView?.visibility = View.VISIBLE
                }
            }
        }
        // The page's bridge (window.jscomm.toLocalEvent) hands its events to the host screen on the main thread.
        web.addJavascriptInterface(EkwJsInterface().apply {
            setWebViewClient { type, json -> web.post { (activity as? CustomEventListener)?.customizedLocalEvent(type, json) } }
        }, "jscomm")
        againLoadingView?.setOnClickListener {
            it.visibility = View.GONE
            webView?.reload()
        }
        root.findViewById<FrameLayout>(R.id.webview_frag_base_container).addView(
            web,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView = web
    }

    override fun initActivity(act: Context) {
        val pageUrl = url
        if (pageUrl.isNullOrEmpty()) {
            loadingView?.visibility = View.GONE
            return
        }
        webView?.loadUrl(if (useRawUrl) pageUrl else withUserParams(pageUrl))
    }

    // Adds uid, author_id and token, each only when the url does not carry it yet.
    private fun withUserParams(pageUrl: String): String {
        val app = EkwWisdomStuApp.getInstance()
        val uid = app.uid
        val token = app.token
        val builder = StringBuilder(pageUrl)
        var separator = if (pageUrl.contains("?")) "&" else "?"
        if (uid != "null" && uid.isNotEmpty()) {
            if (!pageUrl.contains("uid=")) {
                builder.append(separator).append("uid=").append(uid)
                separator = "&"
            }
            if (!pageUrl.contains("author_id=")) {
                builder.append(separator).append("author_id=").append(uid)
                separator = "&"
            }
        }
        if (token != "null" && token.isNotEmpty() && !pageUrl.contains("token=")) {
            builder.append(separator).append("token=").append(token)
        }
        return builder.toString()
    }

    /**
     * Sends an event with its data to the page. JSON object data is passed as an object, any
     * other data as a quoted string.
     */
    fun sendJsEvent(eventName: String, message: String) {
        if (eventName.isEmpty()) return
        val isJson = try {
            JSONObject(message)
            true
        } catch (e: JSONException) {
            false
        }
        val data = if (isJson) message else "'" + message.replace("'", "&#39;") + "'"
        runScript("bridgeClass.toJsEvent('$eventName',$data);")
    }

    /**
     * Sends an event without data to the page.
     */
    fun dispatchJsEvent(eventName: String) {
        if (eventName.isEmpty()) return
        runScript("bridgeClass.toJsEvent('$eventName');")
    }

    private fun runScript(script: String) {
        val web = webView ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            web.evaluateJavascript(script, null)
        } else {
            web.post { web.evaluateJavascript(script, null) }
        }
    }

    override fun releaseResources() {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        loadingView = null
        againLoadingView = null
    }

    companion object {
        /**
         * The tag is kept in the arguments, which callers then add their "url" to.
         */
        @JvmStatic
        fun newInstance(tag: String): BaseWebViewFragment {
            return BaseWebViewFragment().apply {
                arguments = Bundle().apply { putString("tag", tag) }
            }
        }

        @JvmStatic
        fun create(tag: String): BaseWebViewFragment = newInstance(tag)
    }
}
