/*
 * Hosts one web page in a web view and connects it to native code through a JavaScript bridge,
 * driven by the intent extras that openView builds from a page's JSON request. onCreate reads
 * those extras, then calls setContentLayout, bindViews, initListeners, initViews and loadMainUrl
 * in that order, because each step uses the views or state the step before it set. Page-load
 * callbacks show and hide the loading, retry and title views and arm or cancel a load timeout
 * posted on the shared handler. Bridge events arrive in customizedLocalEvent, and lifecycle
 * methods send the page jsPageHide, jsPageShow and gobackCB events.
 */
package com.lanvifen.ekwplugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvifen.ekwplugins.data.EkwColorData;
import com.lanvifen.ekwplugins.data.EkwH5CacheReqData;
import com.lanvifen.ekwplugins.data.EkwH5OpenViewData;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridgeListener;
import com.lanvifen.ekwplugins.jsbridge.EkwSimpleWebViewListener;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.sysinfo.CacheManager;
import com.lanvifen.ekwplugins.sysinfo.EkwLogger;
import com.lanvifen.ekwplugins.sysinfo.NetworkUtil;
import com.lanvifen.ekwplugins.sysinfo.StatusBarUtils;

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.constants.AppDirs;
import com.lanvifen.wisdomclassstu.plugins.course.LanManager;

import common.utils.json.parser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses can replace setContentLayout and reloadWebView and can fill in the empty page hooks
 * near the end of the class, which the web view listener calls on each load event.
 */
public class EkwWebBaseAct extends AppCompatActivity implements EkwJsBridgeListener {

    /**
     * Intent extra keys that openView writes and onCreate and onStart read; openView never writes
     * KEY_URL or KEY_OUTSIDE_URL, so a caller that starts this activity with a plain url must set
     * them itself.
     */
    public static final String KEY_OUTSIDE_URL = "outsideUrl";
    public static final String KEY_URL = "url";
    public static final String KEY_JS_TYPE = "newJsType";
    public static final String KEY_JS_GOBACK = "newJsGobackKey";
    public static final String KEY_FINISH_SELF = "openViewFinish";
    public static final String KEY_OPENVIEW_DATA = "openViewJson";
    public static final String KEY_REFRESH_CALLBACK = "refreshCallback";
    public static final String KEY_JS_NEED_REFRESH = "needRefresh";


    /**
     * Load timeout in milliseconds, used by startLoadTimeout; it is static and mutable, so a
     * change applies to the next timeout of every instance.
     */
    public static int LOADING_TIME_OUT = 30000;
    /**
     * Name of the activity class that openView starts when the JSON names no usable class; null or
     * an unloadable name falls back to this class.
     */
    protected static String customActivityName = null;

    /**
     * For example, if customActivityName is "x.Y" and no such class exists, the
     * ClassNotFoundException is caught and EkwWebBaseAct is returned.
     */
    private static Class<?> getActivityClass() {
        Class<?> ret = EkwWebBaseAct.class;
        if (EkwWebBaseAct.customActivityName != null) {
            try {
                ret = Class.forName(EkwWebBaseAct.customActivityName);
            } catch (ClassNotFoundException e) {
                ret = EkwWebBaseAct.class;
            }
        }
        return ret;
    }

    protected EkwWebViewBase webView;
    protected EkwJsBridge jsBridge;

    protected View loadingView;
    protected View againLoadingView;
    protected ImageView loadingImage;
    protected TextView againLoadingText;
    protected View titleBackground;
    protected TextView titleText;
    protected ImageView titleLeftIcon;

    /**
     * Read from KEY_JS_TYPE with a default of true and forced to false when the page asks for
     * localTitleBar; when false, adjustTitleMargin moves the web view below the title bar, and
     * when true the title background shows only while the main url loads.
     */
    protected boolean useNativeTitleBar;
    /**
     * Cleared in bindViews and set by loadMainUrl; onLoadStart compares it with each url, ignoring
     * case.
     */
    protected String mainUrl;
    /**
     * Set in onPause and never cleared, so onResume sends jsPageShow on every resume that follows
     * a pause but not on the first one.
     */
    protected boolean paused = false;

    /**
     * Set when this activity starts another page; onStart uses it on return to refresh and send
     * gobackCB, then clears it.
     */
    protected boolean openedViewPending;
    //控制JS是否处理goback事件，true:由native控制goback   false:通知js处理goback事件
    protected boolean jsGobackEnabled = true;


    protected EkwJsBridge.CommonData commonData;
    protected EkwH5OpenViewData openViewData;
    protected boolean outsideUrl;
    /**
     * Tracks whether loadTimeoutRunnable is currently posted, so cancelLoadTimeout removes it only
     * when needed.
     */
    protected boolean timeoutPending = false;
    /**
     * openView stores the inverse of the page's retain flag here; when true, finishWithCallback
     * closes this activity after it opens another page.
     */
    protected boolean finishSelf;
    /**
     * Cleared by onReceivedError and set again when a page starts; it decides whether a finished
     * load hides the retry view and whether the back key goes to the page.
     */
    protected boolean pageLoadSuccess = true;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so posted work can touch views; onDestroy clears everything posted here.
     */
    protected Handler handler = new Handler();
    /**
     * Runs only if no finish, error or back key cancelled it within LOADING_TIME_OUT: it stops
     * loading, loads an empty url, clears the pending flag, shows a toast and reveals the retry
     * view.
     */
    protected Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            webView.stopLoad();
            webView.loadURL("");
            timeoutPending = false;
            String message = "网络信号不好";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            if (againLoadingView != null) {
                againLoadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Forwards each CacheManager result to the JavaScript function named by the request's
     * callBack; the result is dropped when the view is gone or no name was given.
     */
    protected CacheManager.CacheCallback cacheCallback = new CacheManager.CacheCallback() {
        @Override
        public void onResult(String callbackName, String result) {
            EkwLogger.info("EkwWebBaseAct", "sendCacheCallback: --->> jsCallback=" + callbackName + " resultJson=" + result);
            if (webView != null && callbackName != null)
                webView.send(callbackName, result);
        }
    };

    /**
     * The className_android entry wins over className; null comes back when the JSON does not
     * parse or carries no intentData. For example, intentData {className: "a.B "} gives "a.B".
     */
    public static String getOpenViewClassName(String data) {
        EkwH5OpenViewData openViewData = JsonParser.parse(data, EkwH5OpenViewData.class);
        if (openViewData != null && openViewData.intentData != null) {
            if (openViewData.intentData.containsKey("className_android"))
                return openViewData.intentData.get("className_android").trim();
            if (openViewData.intentData.containsKey("className"))
                return openViewData.intentData.get("className").trim();
        }
        return null;
    }

    /**
     * Returns the trimmed jump entry; openView itself only skips this key when copying extras.
     */
    public static String getOpenViewJumpName(String data) {
        EkwH5OpenViewData openViewData = JsonParser.parse(data, EkwH5OpenViewData.class);
        if (openViewData != null && openViewData.intentData != null && openViewData.intentData.containsKey("jump"))
            return openViewData.intentData.get("jump").trim();
        return null;
    }

    /**
     * 根据json生成打开目标view的intent
     *
     * @param data 包含打开目标view的信息
     * @param ctx  intent所属的上下文
     * @return 如果返回null, 说明json解析异常或无法打开目标view
     */
    public static Intent openView(String data, Context ctx, Boolean isFullJs) {
        // A null parse result means the JSON was malformed, and the caller gets null and opens
        // nothing.
        EkwH5OpenViewData openViewData = JsonParser.parse(data, EkwH5OpenViewData.class);
        if (openViewData == null) {
            Log.e("EkwWebBaseAct", "openView: --->>json解析异常");
            return null;
        }
        Intent ret = new Intent();
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, and ctx may be such a context.
        ret.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<?> clazz = EkwWebBaseAct.getActivityClass();
        // When the JSON names a class, that class is opened even without a url; the url only adds
        // the web page extras below.
        if (openViewData.intentData != null && (openViewData.intentData.containsKey("className_android") || openViewData.intentData.containsKey("className"))) {
            String needJumpClass;
            if (openViewData.intentData.containsKey("className_android"))
                needJumpClass = openViewData.intentData.get("className_android").trim();
            else if (openViewData.intentData.containsKey("className"))
                needJumpClass = openViewData.intentData.get("className").trim();
            else
                needJumpClass = EkwWebBaseAct.class.getName();
            try {
                Class jumpClass = Class.forName(needJumpClass);
                // a page opens only web containers; any other class falls back like an unknown one
                ret.setClass(ctx, EkwWebBaseAct.class.isAssignableFrom(jumpClass) ? jumpClass : clazz);
            } catch (ClassNotFoundException e) {
                ret.setClass(ctx, clazz);
            }

            // A size above 1 means there are entries besides the class name. Names containing
            // className and the jump key are skipped, exact "true" or "false" become boolean
            // extras and everything else stays a string: {className: "a.B", id: "7", full: "true"}
            // gives id="7" and full=true, while "TRUE" stays a string.
            if (openViewData.intentData.size() > 1) {
                Set<Map.Entry<String, String>> entries = openViewData.intentData.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey().trim();
                    String value = entry.getValue().trim();
                    if (key.contains("className") || key.equals("jump"))
                        continue;
                    if (value.equals("false") || value.equals("true"))
                        ret.putExtra(key, Boolean.parseBoolean(value));
                    else
                        ret.putExtra(key, value);
                }
            }

            // The test is contains, not startsWith, so any url with "http" anywhere gets the page
            // extras; without it the class opens with only the copied entries.
            if (openViewData.url != null && openViewData.url.contains("http")) {
                ret.putExtra(KEY_OPENVIEW_DATA, data);
                //是否是旧逻辑的JS
                ret.putExtra(KEY_JS_TYPE, !openViewData.localTitleBar);
                //jsb页面关闭是否走goback回调
                boolean jsGoback;
                // A non-null isFullJs overrides localTitleBar. openViewByJson passes null, so
                // localTitleBar true gives KEY_JS_GOBACK true, and the back key then closes the
                // page natively instead of telling the page.
                if (isFullJs != null)
                    jsGoback = isFullJs;
                else
                    jsGoback = openViewData.localTitleBar;
                ret.putExtra(KEY_JS_GOBACK, jsGoback);
                // retain false stores true here, so the opening activity closes itself once the
                // new page starts.
                ret.putExtra(KEY_FINISH_SELF, !openViewData.retain);
                ret.putExtra(KEY_JS_NEED_REFRESH, openViewData.needRefresh);
                ret.putExtra(KEY_REFRESH_CALLBACK, openViewData.refreshCallBack);
            }
        } else if (openViewData.url != null) {
            if (openViewData.url.contains("http")) {
                ret.setClass(ctx, clazz);
                ret.putExtra(KEY_OPENVIEW_DATA, data);
                ret.putExtra(KEY_JS_TYPE, !openViewData.localTitleBar);
                boolean jsGoback;
                if (isFullJs != null)
                    jsGoback = isFullJs;
                else
                    jsGoback = openViewData.localTitleBar;
                ret.putExtra(KEY_JS_GOBACK, jsGoback);
                ret.putExtra(KEY_FINISH_SELF, !openViewData.retain);
                ret.putExtra(KEY_JS_NEED_REFRESH, openViewData.needRefresh);
                ret.putExtra(KEY_REFRESH_CALLBACK, openViewData.refreshCallBack);
            } else {
                // A null intent tells openViewWithGoback there is nothing to start, so it neither
                // marks a pending view nor finishes.
                ret = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * The timeout is cancelled first so it cannot fire on a page that is being left. The callback
     * is sent after 500 ms on the handler and only if the web view still exists then.
     */
    protected void finishWithCallback(final String callbackName) {
        cancelLoadTimeout();
        //通过回调关闭当前窗口
        if (!TextUtils.isEmpty(callbackName) && callbackName.length() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null)
                        webView.send(callbackName, "");
                }
            }, 500);
        }
        if (finishSelf)
            finish();
    }

    @Override
    public boolean customizedLocalEvent(String event, final String json) {
        boolean ret = false;
        switch (event) {
            case "goback":
                finish();
                ret = true;
                break;
            case "openView":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openViewByJson(json);
                    }
                });
                ret = true;
                break;
            case "html_failure":
                // The event's JSON text is shown as is as the retry message.
                onLoadFailed(json);
                ret = true;
                break;
            // Malformed JSON is reported back through the bridge as an illegal event instead of
            // being saved.
            case "setLocalCache":
                EkwH5CacheReqData setReqData = JsonParser.parse(json, EkwH5CacheReqData.class);
                if (setReqData != null) {
                    CacheManager.getInstance(this).save(setReqData.type, setReqData.key, setReqData.value, setReqData.cover,setReqData.persistent, setReqData.callBack, cacheCallback);
                } else if (jsBridge != null) {
                    jsBridge.sendIllegalEvent(event, json, "illegal json");
                }
                ret = true;
                break;
            case "getLocalCache":

                EkwH5CacheReqData.GetDataReq getReqData = JsonParser.parse(json, EkwH5CacheReqData.GetDataReq.class);
                // A get needs callBack because the value can only return to the page through that
                // function; the reply says "illegal json" when parsing failed and "illegal
                // parameter callBack" when only the name is missing.
                if (getReqData != null && getReqData.callBack != null) {
                    CacheManager.getInstance(this).get(getReqData.type, getReqData.key, getReqData.callBack, cacheCallback);
                } else if (jsBridge != null) {
                    String message;
                    if (getReqData == null)
                        message = "illegal json";
                    else
                        message = String.format("illegal parameter %s", "callBack");
                    jsBridge.sendIllegalEvent(event, json, message);
                }
                ret = true;
                break;
            case "clearLocalCache":
                EkwH5CacheReqData clearReqData = JsonParser.parse(json, EkwH5CacheReqData.class);
                if (clearReqData != null) {
                    CacheManager.getInstance(this).remove(clearReqData.type, clearReqData.key, clearReqData.callBack, cacheCallback);
                } else if (jsBridge != null) {
                    jsBridge.sendIllegalEvent(event, json, "illegal json");
                }
                ret = true;
                break;
            // Colors the status bar with the requested RGB; setDarkStatusBar is called only for
            // colors that isDarkColor rates dark, so a light color leaves the icon mode as it was.
            case "setNaviBar":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EkwColorData data = JsonParser.parse(json, EkwColorData.class);
                        if (data != null) {
                            int[] rgb = {data.getRed(), data.getGreen(), data.getBlue()};
                            StatusBarUtils.setStatusBarColor2(EkwWebBaseAct.this, Color.rgb(data.getRed(), data.getGreen(), data.getBlue()));
                            if (StatusBarUtils.isDarkColor(rgb)) {
                                StatusBarUtils.setDarkStatusBar(EkwWebBaseAct.this, StatusBarUtils.enableDarkStatusBar(EkwWebBaseAct.this));
                            }
                        }
                    }
                });
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Used by the retry button; subclasses can override it to reload something other than the
     * current page.
     */
    protected void reloadWebView() {
        webView.reload();
    }

    protected void cancelLoadTimeout() {
        if (timeoutPending) {
            handler.removeCallbacks(loadTimeoutRunnable);
            timeoutPending = false;
        }
    }

    /**
     * Measuring with UNSPECIFIED makes the view report its natural height even before layout; any
     * exception, including a null view, yields 0.
     */
    protected int measureHeight(View view) {
        int ret = 0;
        try {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            ret = view.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String generateUrlWithLocalData(String baseUrl, Map<String, String> localData) {
        if (baseUrl == null)
            return null;
        StringBuilder builder = new StringBuilder(baseUrl);
        if (baseUrl.contains("?")) {
            if (baseUrl.charAt(baseUrl.length() - 1) != '&')
                builder.append('&');
        } else
            builder.append('?');
        if (localData != null && localData.size() > 0) {
            String value;
            for (Map.Entry<String, String> e : localData.entrySet()) {
                try {
                    String key = e.getKey();
                    if (e.getValue() == null)
                        value = "";
                    else
                        value = URLEncoder.encode(e.getValue(), "UTF-8");
                    // The duplicate check looks at baseUrl only, not at what was appended, and is
                    // a substring test, so "xuid=" in baseUrl also counts as containing "uid=".
                    if (key != null && !baseUrl.contains(key + "=")) {
                        builder.append(String.format("%s=%s", e.getKey(), value));
                        builder.append("&");
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (commonData != null) {
            // The uid is written under both uid and author_id, each only when baseUrl lacks that
            // key.
            if (commonData.uid != null && commonData.uid.length() > 0) {
                if (!baseUrl.contains("uid=")) {
                    builder.append("uid=");
                    builder.append(commonData.uid);
                    builder.append("&");
                }
                if (!baseUrl.contains("author_id=")) {
                    builder.append("author_id=");
                    builder.append(commonData.uid);
                    builder.append("&");
                }
            }
            if (!baseUrl.contains("token=") && commonData.token != null && commonData.token.length() > 0) {
                builder.append("token=");
                builder.append(commonData.token);
                builder.append("&");
            }
            Map<String, String> httpParams = commonData.httpParams;
            if (httpParams != null) {
                String key;
                String value;
                for (Map.Entry<String, String> e : httpParams.entrySet()) {
                    key = e.getKey() + "=";
                    value = e.getValue();
                    if (!baseUrl.contains(key) && value != null && value.length() > 0) {
                        builder.append(key);
                        builder.append(e.getValue());
                        builder.append("&");
                    }
                }
            }
        }
        String ret = builder.toString();
        if (ret.length() > 0) {
            char tail = ret.charAt(ret.length() - 1);
            if (tail == '?' || tail == '&')
                ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Must run after bindViews, since it attaches listeners to the views that step found; any view
     * the layout lacks is skipped.
     */
    protected void initListeners() {
        if (titleLeftIcon != null) {
            titleLeftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        if (webView != null) {
            // onLoadStart starts the timeout, and onPageFinished and onReceivedError cancel it, so
            // a load that neither finishes nor fails ends in loadTimeoutRunnable.
            webView.setWebViewListener(new EkwSimpleWebViewListener() {

                @Override
                public void onReceivedError(ViewGroup view, int errorCode, String description, String failingUrl) {
                    EkwLogger.error("EkwWebBaseAct", "onReceivedError--->> errorCode=" + errorCode + " description=" + description);
                    if (againLoadingView != null) {
                        againLoadingView.setVisibility(View.VISIBLE);
                    }
                    pageLoadSuccess = false;
                    cancelLoadTimeout();
                }

                @Override
                public void onLoadStart(ViewGroup view, String url) {
                    EkwLogger.debug("EkwWebBaseAct", "onLoadStart--->> url=" + url);
                    // The title background shows only while the main url itself loads, not while
                    // other urls load in the page.
                    if (url != null && url.equalsIgnoreCase(mainUrl)) {
                        if (useNativeTitleBar && titleBackground != null)
                            titleBackground.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    startLoadTimeout();
                }

                @Override
                public void onPageStarted(ViewGroup view, String url) {
                    EkwLogger.debug("EkwWebBaseAct", "onPageStarted--->> url=" + url);
                    onPageLoadStarted(url);
                    // Reset after the hook so each new page starts out as successful until an
                    // error arrives.
                    pageLoadSuccess = true;
                }

                @Override
                public void onPageFinished(ViewGroup view, String url) {
                    EkwLogger.debug("EkwWebBaseAct", "onPageFinished--->> mMainUrl=" + mainUrl + " url=" + url);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // An error since the page started keeps the retry view visible even though
                    // loading ended.
                    if (pageLoadSuccess) {
                        if (againLoadingView != null) {
                            againLoadingView.setVisibility(View.GONE);
                        }
                        if (useNativeTitleBar && titleBackground != null)
                            titleBackground.setVisibility(View.GONE);
                    }
                    // Without a network connection the retry view is shown even after a load
                    // reports finished.
                    if (!NetworkUtil.isNetworkAvailable(EkwWebBaseAct.this)) {
                        if (againLoadingView != null) {
                            againLoadingView.setVisibility(View.VISIBLE);
                        }
                    }
                    cancelLoadTimeout();
                    onPageLoadStopped(url);
                }

                @Override
                public void onProgressChanged(ViewGroup view, int newProgress) {
                    EkwLogger.debug("EkwWebBaseAct", "onProgressChanged--->>" + newProgress);
                    onProgressBar(newProgress);
                }

                @Override
                public void onReceiveTitle(ViewGroup view, String title) {
                    EkwLogger.debug("EkwWebBaseAct", "onReceiveTitle--->>" + title);
                    EkwWebBaseAct.this.onReceiveTitle(title);
                }
            });
        }
        if (againLoadingView != null) {
            againLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any load still running before hiding the retry view and reloading, so
                    // two loads do not overlap.
                    webView.stopLoad();
                    againLoadingView.setVisibility(View.GONE);
                    reloadWebView();
                }
            });
        }
    }

    /**
     * When the page draws its own title bar, the web view's top margin is set to the measured
     * title height so the page starts below it; the cast requires the web view to sit in a
     * FrameLayout.
     */
    protected void adjustTitleMargin() {
        if (!useNativeTitleBar) {
            View wv = findViewById(ResourceIds.common_wv);
            if (wv != null) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) wv.getLayoutParams();
                flp.setMargins(0, measureHeight(titleBackground), 0, 0);
                wv.setLayoutParams(flp);
            }
            applyLocalTitleBar();
        }
    }

    /**
     * All views come from the layout set by setContentLayout; a missing id leaves its field null,
     * which later steps check before use.
     */
    protected void bindViews() {
        webView = (EkwWebViewBase) findViewById(ResourceIds.common_wv);

        loadingView = findViewById(ResourceIds.loading_view);
        againLoadingView = findViewById(ResourceIds.again_loading_view);
        loadingImage = (ImageView) findViewById(ResourceIds.loading_iv);
        againLoadingText = (TextView) findViewById(ResourceIds.again_loading_tv);

        titleBackground = findViewById(ResourceIds.title_bg);
        titleText = (TextView) findViewById(ResourceIds.title_tv_title);
        titleLeftIcon = (ImageView) findViewById(ResourceIds.title_iv_left);
        TextView titleRightText = (TextView) findViewById(ResourceIds.title_tv_rigth);
        mainUrl = null;
    }

    protected void openViewByJson(String json) {
        openViewWithGoback(json, null);
    }

    /**
     * The JSON is parsed here only for callBack; openView parses the same text, so a non-null
     * intent means data is non-null too.
     */
    protected void openViewWithGoback(String json, Boolean isFullJs) {
        EkwH5OpenViewData data = JsonParser.parse(json, EkwH5OpenViewData.class);
        if (data == null && jsBridge != null) {
            jsBridge.sendIllegalEvent("openView", json, "illegal json");
        }
        Intent intent = openView(json, this, isFullJs);
        if (intent != null) {
            openedViewPending = true;
            startActivity(intent);
            finishWithCallback(data.callBack);
        }
    }

    /**
     * Builds the signed-in user's data once, picks the url and loads it. With no openView data,
     * KEY_URL is used without extra parameters; otherwise openViewData.url gets openViewData.data
     * appended. Urls of 4 characters or fewer are ignored, and outsideUrl pages load unchanged.
     */
    protected void loadMainUrl() {
        if (webView == null)
            return;
        if (commonData == null) { // the signed-in user, for the page's url and the bridge's services
            commonData = new EkwJsBridge.CommonData();
            commonData.uid = EkwWisdomStuApp.Companion.getInstance().getUid();
            commonData.token = EkwWisdomStuApp.Companion.getInstance().getToken();
            commonData.downloadPath = AppDirs.soundDir + "/";
        }
        if (commonData != null)
            webView.setLocalData(commonData.localDomain, commonData.localResourcePath);
        if (openViewData == null) { //兼容单独的url
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                String url = bundle.getString(KEY_URL);
                if (url != null && url.length() > 4)
                    //generate data from local
                    mainUrl = outsideUrl ? url : generateUrlWithLocalData(url, null);
            }
        } else {
            String url = openViewData.url;
            if (url != null && url.length() > 4)
                //generate data from local
                mainUrl = outsideUrl ? url : generateUrlWithLocalData(url, openViewData.data);
        }
        // The bridge is created before loading so the page finds it from its first script; a
        // mainUrl that does not start with http is passed to loadData instead of loadURL.
        if (mainUrl != null) {
            initJsBridge("jscomm");
            if (mainUrl.startsWith("http"))
                webView.loadURL(mainUrl);
            else
                webView.loadData(mainUrl);
        }
    }

    /**
     * Called before bindViews; an override must supply a layout with the ids bindViews looks up.
     */
    protected void setContentLayout() {
        setContentView(ResourceLayouts.act_base_webview);
    }

    /**
     * setCommData is static, so the common data is shared with every bridge, not only this one.
     */
    protected void initJsBridge(String name) {
        jsBridge = new EkwJsBridge(this, handler, webView, name);
        EkwJsBridge.setCommData(commonData);
        jsBridge.setListener(this);
        // the class server the app talks to (found in class or set by hand): page urls and requests go there
        String lanIp = LanManager.INSTANCE.isLanMode() ? LanManager.INSTANCE.getHostAddress() + ":" + LanManager.INSTANCE.getPort() : ApiUrls.getLanIp();
        if (lanIp != null) {
            jsBridge.setLanInfo(lanIp, null);
            webView.setLanInfo(lanIp, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String openViewJson = bundle.getString(KEY_OPENVIEW_DATA);
            useNativeTitleBar = bundle.getBoolean(KEY_JS_TYPE, true);
            finishSelf = bundle.getBoolean(KEY_FINISH_SELF, false);
            jsGobackEnabled = bundle.getBoolean(KEY_JS_GOBACK, true);
            openViewData = JsonParser.parse(openViewJson, EkwH5OpenViewData.class);
            outsideUrl = bundle.getBoolean(KEY_OUTSIDE_URL, false);
        }
        openedViewPending = false;
        if (openViewData != null && openViewData.fullScreen)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A page that asks for its own title bar overrides KEY_JS_TYPE.
        if (openViewData != null && openViewData.localTitleBar) {
            useNativeTitleBar = false;
        }
        setContentLayout();
        bindViews();
        initListeners();
        initViews();
        loadMainUrl();
    }

    @Override
    protected void onDestroy() {
        // Removing every posted task first stops the load timeout and delayed callbacks from
        // reaching a destroyed web view; exceptions during release are caught so destruction
        // continues.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        try {
            if (webView != null) {
                webView.clearData();
                webView.onDestroy();
            }
            if (jsBridge != null) {
                jsBridge.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLoadTimeout();
            if (!jsGobackEnabled && pageLoadSuccess) {
                webView.send("goback");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Can be called from any thread, since the view updates are run on the UI thread.
     */
    public void onLoadFailed(final String desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (againLoadingText != null) {
                    againLoadingText.setText(desc);
                }
                if (againLoadingView != null)
                    againLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onNetProxySuccess(String action, String reqJson, String respJson, long time) {

    }

    @Override
    public void onNetProxyFailed(String action, String reqJson, int code, String desc, long time) {

    }

    /**
     * Tells the page it was hidden and the bridge that the app went to the background; when
     * finishing, pending posts are dropped at once rather than waiting for onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (webView != null) {
            webView.onPause();
            //js自定义事件 当页面隐藏的时候
            webView.send("jsPageHide", "");
        }
        if (jsBridge != null)
            jsBridge.onBackground();
        if (isFinishing() && handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * un-pause
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            if (paused) {
                webView.send("jsPageShow", "");
            }
        }
    }

    /**
     * needRefresh and the refresh callback come from this activity's own intent, so they describe
     * how this page wants to be refreshed on return. A named callback is sent to the page,
     * otherwise the whole page reloads; gobackCB follows in both cases.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent intent = getIntent();

        boolean needRefresh = intent.getBooleanExtra(KEY_JS_NEED_REFRESH, false);
        if (webView != null && needRefresh && openedViewPending) {
            String refreshCallback = intent.getStringExtra(KEY_REFRESH_CALLBACK);
            if (!TextUtils.isEmpty(refreshCallback))
                webView.send(refreshCallback, "");
            else
                webView.reload();
        }
        if (webView != null && openedViewPending)
            webView.send("gobackCB");
        openedViewPending = false;
    }

    /**
     * Empty hooks that the web view listener calls; subclasses override them to react to page
     * events.
     */
    public void onPageLoadStarted(String url) {

    }

    public void onPageLoadStopped(String url) {

    }

    public void onProgressBar(int newProgress) {

    }

    public void onReceiveTitle(String title) {

    }

    protected void setBackIcon(int resourceId) {
        if (titleLeftIcon != null) {
            titleLeftIcon.setVisibility(View.VISIBLE);
            titleLeftIcon.setImageResource(resourceId);
        }
    }

    protected void applyLocalTitleBar() {
        // Applies only when openView data exists and asks for localTitleBar.
        if (!(openViewData == null || !openViewData.localTitleBar)) {
            EkwColorData colorData = openViewData.naviBarColor;
            if (colorData != null) {
                int[] rgb = {colorData.getRed(), colorData.getGreen(), colorData.getBlue()};
                StatusBarUtils.setStatusBarColor2(this, Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                if (StatusBarUtils.isDarkColor(rgb)) {
                    StatusBarUtils.setDarkStatusBar(this, StatusBarUtils.enableDarkStatusBar(this));
                }
                // The title background takes the requested alpha as well, while the status bar
                // color above uses RGB only.
                setNaviBarColor(Color.argb(colorData.getAlpha(), colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
            }
            setTitleText(openViewData.title);
            setBackIcon(ResourceDrawables.back_selector);
        }
    }

    /**
     * The status bar is recolored only on API 23 and up; titleBackground is used without a null
     * check, so the layout must contain it.
     */
    protected void setNaviBarColor(int nativeColor) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor2(this, nativeColor);
        }
        titleBackground.setBackgroundColor(nativeColor);
    }

    protected void setTitleText(String txt) {
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(txt);
        }
    }

    /**
     * Runs after initListeners and before loadMainUrl, so the title margin is set before the first
     * load starts.
     */
    protected void initViews() {
        adjustTitleMargin();
        startLoadingAnim();
    }

    protected void startLoadingAnim() {
        if (loadingImage != null) {
            loadingImage.setImageResource(ResourceDrawables.load_anim);
            // The cast requires load_anim to be an animation-list drawable; the animation starts
            // once and keeps running while the loading view is shown or hidden.
            AnimationDrawable ad = (AnimationDrawable) loadingImage.getDrawable();
            ad.start();
        }
    }

    /**
     * Restarts the countdown, so each onLoadStart pushes the deadline LOADING_TIME_OUT
     * milliseconds further.
     */
    protected void startLoadTimeout() {
        if (timeoutPending)
            cancelLoadTimeout();
        handler.postDelayed(loadTimeoutRunnable, LOADING_TIME_OUT);
        timeoutPending = true;
    }

}
