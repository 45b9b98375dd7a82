/*
 * Extends the X5 SDK WebView to implement EkwWebViewBase. Each constructor turns on JavaScript,
 * storage and file access. Load and send calls act only on the main thread and are dropped without
 * error elsewhere. setWebViewListener installs inner page and chrome clients that forward their
 * callbacks to the listener. When a page finishes and a bridge name was registered through
 * addJsInterface, the page client injects script that passes the body HTML to
 * EkwJsInterface.showSource. Each request is served first from the local folder set by
 * setLocalData, then from the LAN server set by setLanInfo, and otherwise loads normally.
 */
package com.lanvifen.ekwplugins.jsbridge.x5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.ekwplugins.sysinfo.StringCallback;
import com.lanvifen.ekwplugins.sysinfo.UrlUtils;
import com.lanvifen.ekwplugins.sysinfo.EkwLogger;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TBS内核浏览器控件
 */
public class EkwX5WebView extends WebView implements EkwWebViewBase {
    /**
     * There is one bridge object per view. Every addJsInterface call registers this same instance
     * and replaces its handler.
     */
    private EkwJsInterface mInterface = new EkwJsInterface();
    private WebSettings mSetting;
    private Context mCtx;
    private static final String TAG = "EkwX5WebView";

    private String mLocalDomain;        // 本地需要替换的域名地址
    private String mLocalResPath;       // 本地接管的资源地址
    private String mJsName;             // 桥名称，页面加载完成后需要使用JS桥获取页面内容
    /**
     * resParams and lanIp are read only by shouldInterceptRequest. LAN takeover is attempted only
     * when UrlUtils.isValidUrl accepts lanIp.
     */
    private Map<String, String> resParams;
    private String lanIp;

    /**
     * This is appended to the parent of the cache directory, so database and app cache files go in
     * an app_webview folder next to the cache directory.
     */
    private static final String X5_CACHE_PATH = "/app_webview";
    /**
     * This stays null until setWebViewListener runs, and reload and loadURL skip onLoadStart while
     * it is null.
     */
    private EkwWebViewListener mListener;

    public EkwX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mCtx must be set before initial(), which reads it to build the cache paths. The same
        // order holds in all three constructors.
        mCtx = context;
        initial();
    }

    public EkwX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        initial();
    }

    public EkwX5WebView(Context context) {
        super(context);
        mCtx = context;
        initial();
    }

    /**
     * 初始化
     */
    @SuppressWarnings("deprecation")
    private void initial() {
        // This is kept in a field because getUserAgent reads the user agent from these settings
        // later.
        mSetting = getSettings();
        mSetting.setJavaScriptEnabled(true);// 支持JS脚本
        // 初始化webview页面适应屏幕
        mSetting.setUseWideViewPort(true);
        mSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持本地存储
        mSetting.setDatabaseEnabled(true);
        mSetting.setAppCacheEnabled(true);
        mSetting.setDomStorageEnabled(true);

        //禁用密码
        mSetting.setSavePassword(false);
        mSetting.setAllowUniversalAccessFromFileURLs(true);
        // 支持本地文件访问\加载file协议的js\文件访问协议的css关键属性!!!!!!
        mSetting.setAllowFileAccess(true);
        mSetting.setAllowFileAccessFromFileURLs(true);
        // 设置缓存路径
        mSetting.setDatabasePath(mCtx.getCacheDir().getParent() + X5_CACHE_PATH);
        mSetting.setAppCachePath(mCtx.getCacheDir().getParent() + X5_CACHE_PATH);
        // 支持Android 5.0以上http,https混合加载资源模式!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSetting.setMixedContentMode(0);
        }
    }

    // 获取UA
    @Override
    public String getUserAgent() {
        return mSetting.getUserAgentString();
    }

    // 设置是否可见
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void addJsInterface(String name, EkwJsBridge.EkwLocalEventHandle eventHandle) {
        // The name is remembered so onPageFinished can call window.<name>.showSource on this
        // object.
        super.addJavascriptInterface(mInterface, name);
        mJsName = name;
        mInterface.setWebViewClient(eventHandle);
    }

    // 后退操作
    @Override
    public boolean back() {
        // The return value tells the caller whether a history step was taken, so it can handle the
        // back press itself when none was.
        if (this.canGoBack()) {
            this.goBack();
            return true;
        } else {
            return false;
        }
    }

    // 停止加载
    @Override
    public void stopLoad() {
        super.stopLoading();
    }

    @Override
    public void clearData() {
        // This only stops the current load; no cache, history or storage is touched here.
        this.stopLoading();
    }

    @Override
    public void reload() {
        super.reload();
        String url = this.getUrl();
        // The listener is told after the reload is issued, using the current URL. It is skipped
        // for null, for javascript: URLs and for URLs of length 0 or 1.
        if (url != null && !url.startsWith("javascript") && url.length() > 1 && mListener != null)
            mListener.onLoadStart(this, url);
    }

    @Override
    public void loadURL(String url, Map<String, String> header) {
        // Off the main thread nothing is loaded and no error is raised.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(url, header);
            // javascript: URLs are excluded, so injected scripts such as the showSource call from
            // onPageFinished never raise onLoadStart.
            if (url != null && !url.startsWith("javascript") && url.length() > 1 && mListener != null)
                mListener.onLoadStart(this, url);
        }
    }

    @Override
    public void loadURL(String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.loadUrl(url);
            if (url != null && !url.startsWith("javascript") && url.length() > 1 && mListener != null)
                mListener.onLoadStart(this, url);
        }
    }

    @Override
    public void loadData(String data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The base URL and history URL are both null. Unlike loadURL, this never notifies
            // onLoadStart.
            super.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }

    // 配置监听器
    @Override
    public void setWebViewListener(EkwWebViewListener ls) {
        // Every call builds fresh page and chrome clients, so changing the listener replaces both.
        // A null listener is accepted because both clients check for null before forwarding.
        setBackgroundColor(Color.parseColor("#ffffff"));
        setWebViewClient(new EkwInnerClient(ls));
        setWebChromeClient(new EkwInnerChromeClient(ls));
        this.mListener = ls;
    }

    @Override
    public void setLocalData(String localDomain, String localResPath) {
        // One trailing slash is stripped so that the root plus a subPath starting with '/' joins
        // cleanly. For example, root "/sdcard/res/" becomes "/sdcard/res", and a URL ending
        // D/js/app.js?v=2, where D is the local domain, maps to "/sdcard/res/js/app.js".
        if (localResPath != null && localResPath.endsWith("/")) {
            localResPath = localResPath.substring(0, localResPath.length() - 1);
        }
        mLocalDomain = localDomain;
        mLocalResPath = localResPath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator appended to
     * the base stops "/res" from matching "/res2/x". The base folder itself does not count as
     * inside, and an IOException gives false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void setLanInfo(String lanIp, Map<String, String> resParams) {
        this.lanIp = lanIp;
        this.resParams = resParams;
    }

    @Override
    public void send(String eventName, String message) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        //检测是否满足json格式
        boolean isJson = false;
        // If the message parses as a JSON object, it is inserted unquoted as a JavaScript object
        // literal. Otherwise it is inserted as a single-quoted string.
        try {
            new JSONObject(message);
            isJson = true;
        } catch (JSONException e) {
        }
        String format = "javascript:bridgeClass.toJsEvent('%s','%s');";
        if (isJson) format = "javascript:bridgeClass.toJsEvent('%s',%s);";
        //转义单引号
        message = message.replaceAll("'", "&#39;");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The page must define bridgeClass.toJsEvent, and nothing is sent off the main thread.
            this.loadUrl(String.format(format, eventName, message));
        }
    }

    @Override
    public void send(String eventName, String message, StringCallback callback) {
        send(eventName, message);
        // The callback gets the event name as soon as send returns, whether or not the script was
        // issued.
        if (callback != null) {
            callback.onResult(eventName);
        }
    }

    @Override
    public void send(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // This passes a single argument to toJsEvent, with a null header map.
            this.loadUrl(String.format("javascript:bridgeClass.toJsEvent('%s');", message), null);
        }
    }

    @Override
    public void sendWindow(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The message is loaded as a complete URL, normally a javascript: one. It bypasses
            // loadURL, so onLoadStart is never raised.
            this.loadUrl(message, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The view is destroyed here and must not be used afterwards.
        super.destroy();
    }

    @Override
    public View getWebView() {
        // Returns the view itself so callers can place it in their own layouts.
        return this;
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    /**
     * 内部重写类
     */
    private class EkwInnerClient extends WebViewClient {
        /**
         * This may be null, and every callback checks it before forwarding.
         */
        private EkwWebViewListener mLs;

        public EkwInnerClient(EkwWebViewListener ls) {
            mLs = ls;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The body HTML is fetched only when a listener is set.
            if(mLs != null){
                mLs.onPageFinished(view, url);
                //NOTE: 页面加载完成后，通过js桥获取一次页面body的html内容
                if (!TextUtils.isEmpty(mJsName)) {
                    // The script goes through loadURL, so it runs only on the main thread and,
                    // being a javascript: URL, raises no onLoadStart. The body's innerHTML then
                    // arrives in EkwJsInterface.showSource.
                    loadURL(String.format("javascript:window.%s.showSource(document.getElementsByTagName('body')[0].innerHTML);", mJsName));
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebView.HitTestResult hit = view.getHitTestResult();
            // A missing or UNKNOWN_TYPE hit result is treated as a redirect, and returning false
            // lets the WebView load it itself. Any other hit loads the URL in this same view and
            // returns true.
            if (null == hit || hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                Log.w(TAG, "shouldOverrideUrlLoading: --->>\u91cd\u5b9a\u5411");
                return false;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            //优先判断是否使用【本地替换】,若本地替换失败,则使用局域网接管
            if (!TextUtils.isEmpty(mLocalDomain) && !TextUtils.isEmpty(mLocalResPath)) {
                EkwLogger.log(TAG, "shouldInterceptRequest: realUrl--->>" + url);
                try {
                    if (url.contains(mLocalDomain)) {
                        //实际请求的url有效域名地址
                        String subPath = url.substring(url.indexOf(mLocalDomain) + mLocalDomain.length(), url.contains("?") ? url.indexOf("?") : url.length());
                        EkwLogger.log(TAG, "shouldInterceptRequest: subPath--->>" + subPath);
                        //实际需要加载的本地地址全路径
                        String fullPath = mLocalResPath + subPath;
                        EkwLogger.log(TAG, "shouldInterceptRequest: localPath--->>" + fullPath);
                        File localRes = new File(fullPath);
                        // A file is used only if it exists and, after canonical resolution, lies
                        // under the local root; anything else falls through to the LAN step.
                        if (localRes.exists() && isInsideFolder(new File(mLocalResPath), localRes)) {
                            EkwLogger.log(TAG, "shouldInterceptRequest: replace success--->>" + fullPath);
                            // The MIME type is empty and the encoding is utf-8. The open stream is
                            // handed to the WebView, which reads it.
                            return new WebResourceResponse("", "utf-8", new FileInputStream(localRes));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // This is logged whenever the local step did not return, including when the URL
                // does not contain the domain.
                EkwLogger.log(TAG, "shouldInterceptRequest: local replace failed--->>" + url);
            }

            //2.1 接管判断
            if (UrlUtils.isValidUrl(lanIp)) {
                try {
                    // The proxied address is built from the page URL, lanIp and resParams.
                    String proxyUrl = UrlUtils.resolveUrlWithParams(url, lanIp, resParams);
                    HttpURLConnection conn = (HttpURLConnection) new URL(proxyUrl).openConnection();
                    // Only the connect phase is limited, to 5000 ms; reading the response uses the
                    // connection's default timeout.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    //2.2 请求成功则使用请求内容
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取响应的输入流对象
                        InputStream inputStream = conn.getInputStream();
                        String contentType = conn.getContentType();
                        return new WebResourceResponse(contentType, "utf-8", inputStream);
                    }
                    // Any other status closes the connection and falls through to default loading.
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This is logged for a non-200 status and after either caught exception.
                Log.i(TAG, "shouldInterceptRequest: lan intercept failed===>" + url);
            }
            //two exception match,just return super method
            return super.shouldInterceptRequest(webView, url);
        }

        //开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(mLs != null)
                mLs.onPageStarted(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(mLs != null)
                mLs.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler,
                                       SslError sslError) {
            if (mCtx == null) return;
            final String packageName = mCtx.getPackageName();
            final PackageManager pm = mCtx.getPackageManager();
            ApplicationInfo appInfo;
            try {
                // Certificate errors are ignored only when the app's metadata has an int RELEASE
                // equal to 0. Missing metadata, a missing key, any other value or a failed lookup
                // all get default handling.
                appInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                // 仅在显式声明 RELEASE=0 时忽略证书错误
                if (appInfo.metaData != null && appInfo.metaData.containsKey("RELEASE")
                        && appInfo.metaData.getInt("RELEASE") == 0)
                    handler.proceed();
                else
                    super.onReceivedSslError(webView, handler, sslError);
            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(webView, handler, sslError);
            }
        }
    }

    /**
     * 内部重写类：交互类
     */
    private class EkwInnerChromeClient extends WebChromeClient {
        private EkwWebViewListener mLs;

        public EkwInnerChromeClient(EkwWebViewListener ls) {
            mLs = ls;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(mLs != null)
                mLs.onReceiveTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // The dialog needs mCtx to be an Activity context. It cannot be cancelled, and
            // jsResult is confirmed only by the ok button, so the page's alert call waits until it
            // is tapped. Returning true tells the WebView the alert was handled.
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(mCtx)
                    .setTitle("alert")
                    .setMessage(message)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is forwarded without calling the superclass.
            if(mLs != null)
                mLs.onProgressChanged(view, newProgress);
        }

        /**
         * These three fields carry the fullscreen state from onShowCustomView to onHideCustomView.
         */
        private IX5WebChromeClient.CustomViewCallback mCallback;
        private View mVideoView;
        private View mNormalView;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            EkwLogger.log(TAG, "onShowCustomView--->> view=" + view + " CustomViewCallback=" + callback);

            EkwX5WebView wv = EkwX5WebView.this;
            // The WebView's parent must be a non-null ViewGroup. The custom view is appended after
            // the parent's other children with default layout parameters, not at the WebView's
            // former index.
            ViewGroup parent = (ViewGroup) wv.getParent();
            parent.removeView(wv);
            parent.addView(view);
            mVideoView = view;
            mNormalView = wv;
            mCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            EkwLogger.log(TAG, "--->>onHideCustomView");

            // The callback is told first and then cleared, so a second hide does not notify it
            // again.
            if (mCallback != null) {
                mCallback.onCustomViewHidden();
                mCallback = null;
            }

            // The WebView is appended back to the video view's parent, again after the other
            // children. mNormalView is kept, while mVideoView is cleared so a repeated hide does
            // nothing.
            if (mVideoView != null) {
                ViewGroup parent = (ViewGroup) mVideoView.getParent();
                //移除视频播放布局，显示回webview布局
                parent.removeView(mVideoView);
                //显示webview底层布局
                parent.addView(mNormalView);
                mVideoView = null;
            }
        }

    }
}
