/*
 * Turns events from a web page's JavaScript interface into native work and sends results back to
 * the page by callback name. The constructor registers one handler with the web container. That
 * handler cancels downloads on "goback", reports bad JSON, rewrites URLs for a LAN address, and
 * lets a listener take the event. It then posts a switch to the UI handler that drives audio
 * playback, play status, system info, audio downloads and proxied HTTP requests. The commons data,
 * downloader and audio path are static, so every bridge instance shares them. Events are dropped
 * until setCommData supplies non-null data, and after release, posted work finds a null web
 * reference and sends nothing.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanvifen.ekwplugins.sysinfo.ResponseParser;
import com.lanvifen.ekwplugins.sysinfo.UrlUtils;
import com.lanvifen.ekwplugins.data.EkwDownloadData;
import com.lanvifen.ekwplugins.data.EkwSysInfoData;
import com.lanvifen.ekwplugins.data.IllegalEventEntity;
import com.lanvifen.ekwplugins.http.EkwProxyRequest;
import com.lanvifen.ekwplugins.http.EkwProxyUtils;
import com.lanvifen.ekwplugins.http.EkwX5DownloadUtils;
import com.lanvifen.ekwplugins.jsbridge.mediaplayer4js.EkwMediaPlayerPool;
import com.lanvifen.ekwplugins.jsbridge.mediaplayer4js.EkwPlayStatusData;
import com.lanvifen.ekwplugins.jsbridge.mediaplayer4js.EkwPlaybackData;

import common.utils.json.parser.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>DESCRIPTION: Js and Native bridge</p>
 * <p>DESCRIPTION: Js和Native互通</p>
 */
public class EkwJsBridge implements LanProcessor {
    private static final String TAG = "EkwJsBridge";
    /**
     * Static, so one setCommData call serves every bridge. While it is null, the handler logs an
     * error and drops events after the listener has had its turn.
     */
    private static CommonData mCommData;
    /**
     * The one active batch downloader shared by all bridges. Each new download replaces it, and a
     * "goback" event cancels it and sets it to null.
     */
    private static EkwX5DownloadUtils mDownloader;
    //音频下载路径、播放路径
    private static String mAudioPath;

    public static String getAudioPath() {
        return mAudioPath;
    }

    /**
     * Only a non-null downloadPath replaces mAudioPath. The constructor overwrites mAudioPath, so
     * a download path set before a bridge is built is lost unless setCommData is called again.
     */
    public static void setCommData(CommonData data) {
        mCommData = data;
        if (mCommData != null && mCommData.downloadPath != null) {
            mAudioPath = mCommData.downloadPath;
        }
    }

    private EkwWebViewBase mWeb;
    private EkwMediaPlayerPool mPool;
    private EkwLocalEventHandle mLocalHandle;
    private Context mCtx;
    private Handler mUIHandler;


    /**
     * Constructors
     *
     * @param ctx           上下文环境
     * @param web           WebView容器，负责接收js事件和发送js事件
     * @param handler       主线程UI handler
     * @param interfaceName Js接口名
     */
    public EkwJsBridge(Context ctx, @NonNull Handler handler,
                       @NonNull EkwWebViewBase web, @NonNull String interfaceName) {
        mCtx = ctx;
        mWeb = web;
        mUIHandler = handler;
        mPool = new EkwMediaPlayerPool(mCtx, web, mUIHandler);
        // Resets the shared audio path for every bridge to a "lanvifen" folder under external
        // storage.
        mAudioPath = Environment.getExternalStorageDirectory() + "/lanvifen/";
        mLocalHandle = new EkwLocalEventHandle() {
            @Override
            public void handleLocalEvent(final String type, String json) {
                // A null type would throw here, so the page must always send a type.
                if (type.equals("goback")) {//返回事件,取消下载
                    if (mDownloader != null) {
                        mDownloader.cancelAll();
                        mDownloader = null;
                    }
                }

                // Reporting bad JSON does not stop processing. Each switch case still parses the
                // JSON and reports its own error.
                if (isIllegalJson(json)) {
                    sendIllegalEvent(type, json, "illegal json");
                }

                // Rewriting happens before the listener sees the JSON, so custom handlers and
                // built-in cases both get the LAN-adjusted URLs.
                if (UrlUtils.isValidUrl(lanIp)) {//替换url
                    json = UrlUtils.rewriteJsonUrls(json, lanIp, resParams);
                }
                // A listener that returns true takes over the event completely, and no built-in
                // case runs for it.
                if (mListener != null && mListener.customizedLocalEvent(type, json)) {
                    return;
                }

                if (mUIHandler == null) return;
                if (mCommData == null) {
                    Log.e(TAG, "mCommData is null!");
                    return;
                }

                // Captures the possibly rewritten JSON in a final copy so the posted Runnable can
                // read it.
                final String jsonLAN = json;
                // All built-in handling runs on the thread behind mUIHandler, where the media pool
                // and web sends are used. Unknown types fall through the switch and do nothing.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case "playAudio":
                                //播放、暂停
                                EkwPlaybackData.EkwPlayData ekwPlayData = JsonParser.fromJson(jsonLAN,
                                        EkwPlaybackData.EkwPlayData.class);
                                // A null parse result is reported as "illegal json". A parsed
                                // request without a callBack is reported as "illegal parameter
                                // callBack".
                                if (ekwPlayData == null || ekwPlayData.callBack == null) {
                                    String errDescr = ekwPlayData != null
                                            ? String.format("illegal parameter %s", "callBack")
                                            : "illegal json";
                                    sendIllegalEvent(type, jsonLAN, errDescr);
                                    break;
                                }
                                // Any run value other than "play", including null, pauses the
                                // player for src.
                                if ("play".equals(ekwPlayData.run)) {
                                    // seekTime is truncated to int, so a seekTime of 12.9 starts
                                    // playback at 12.
                                    mPool.play(ekwPlayData.src, (int) ekwPlayData.seekTime,
                                            ekwPlayData.newPlayer, ekwPlayData.callBack,
                                            ekwPlayData.pauseOthers, ekwPlayData.needDetails,
                                            ekwPlayData.loop, ekwPlayData.playLocalFile);
                                } else {
                                    mPool.pause(ekwPlayData.src, ekwPlayData.callBack);
                                }
                                break;
                            case "playStatus":
                                //对应播放音频状态
                                EkwPlayStatusData.EkwPlayStatusReq ekwPlayStatusReq =
                                        JsonParser.fromJson(jsonLAN, EkwPlayStatusData.EkwPlayStatusReq.class);
                                if (ekwPlayStatusReq == null || TextUtils.isEmpty(ekwPlayStatusReq.callBack)) {
                                    String errDescr = ekwPlayStatusReq != null
                                            ? String.format("illegal parameter %s", "callBack")
                                            : "illegal json";
                                    sendIllegalEvent(type, jsonLAN, errDescr);
                                    return;
                                }
                                // The duration arrives asynchronously. The callback then sends
                                // src, the current playing state and the duration to the page's
                                // callBack.
                                mPool.getDurationAsync(ekwPlayStatusReq, new EkwMediaPlayerPool.OnPrepareCallback() {
                                    @Override
                                    public void onPrepareSucc(EkwPlayStatusData.EkwPlayStatusReq req, int duration) {
                                        if (mWeb != null) {//回调状态
                                            EkwPlayStatusData data = new EkwPlayStatusData(req.src, mPool.isPlaying(req.src), duration);
                                            mWeb.send(req.callBack, JsonParser.toJson(data));
                                        }
                                    }
                                });
                                break;
                            case "getSysInfo":
                                //获取系统信息、用户信息
                                EkwSysInfoData.Request req =
                                        JsonParser.fromJson(jsonLAN, EkwSysInfoData.Request.class);
                                if (req == null) break; // illegal json: reported above
                                // Builds the requested system and user fields from the context and
                                // the shared commons data. The page's user agent is added only
                                // while a web reference exists.
                                EkwSysInfoData data = EkwSysInfoData.generateSysInfoData(req.request, mCtx, mCommData);
                                if (mWeb != null) {//回调状态
                                    data.agent = mWeb.getUserAgent();
                                    mWeb.send(req.callBack, JsonParser.toJson(data));
                                }
                                break;
                            case "fetchLocalAudioSrc":
                                //音频下载
                                EkwX5DownloadUtils audioDownloader = mDownloader;
                                if (audioDownloader != null) {
                                    audioDownloader.cancelAll();
                                }
                                EkwDownloadData.Request downloadReq =
                                        JsonParser.fromJson(jsonLAN, EkwDownloadData.Request.class);
                                if (downloadReq == null || TextUtils.isEmpty(downloadReq.callBack)) {
                                    String errDescr = downloadReq != null
                                            ? String.format("illegal parameter %s", "callBack")
                                            : "illegal json";
                                    sendIllegalEvent(type, jsonLAN, errDescr);
                                    return;
                                }
                                // Starts the batch download and makes it the new shared
                                // mDownloader.
                                downloadAudio(downloadReq);
                                break;

                            case "netProxy":
                            case "proxy":
                                //网络代理
                                EkwX5DownloadUtils proxyDownloader = mDownloader;
                                if (proxyDownloader != null) {//取消音频下载
                                    proxyDownloader.cancelAll();
                                }

                                final EkwProxyRequest proxyRequest =
                                        JsonParser.fromJson(jsonLAN, EkwProxyRequest.class);
                                if (proxyRequest == null || TextUtils.isEmpty(proxyRequest.url)) {
                                    String errDescr = proxyRequest != null
                                            ? String.format("illegal parameter %s", "url")
                                            : "illegal json";
                                    sendIllegalEvent(type, jsonLAN, errDescr);
                                    // Invalid proxy input is also reported to the listener with an
                                    // empty url, code -10000 and an elapsed time of -1.
                                    if (mListener != null) {
                                        mListener.onNetProxyFailed("", jsonLAN, -10000, "请求数据异常", -1);
                                    }
                                    return;
                                }

                                new EkwProxyUtils(mCtx, mCommData, new EkwProxyUtils.ProxyCallBack() {
                                    @Override
                                    public void onSuccess(final String url, final String result, final long elapsed) {
                                        // The proxy callbacks may run off the UI thread. Sending
                                        // to the page is posted to the UI handler, but listener
                                        // notifications run right away on the callback's own
                                        // thread.
                                        if (mUIHandler == null) return;
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mWeb != null && proxyRequest != null) {
                                                    // "netProxy" passes the raw body to the success
                                                    // callback. "proxy" first runs
                                                    // ResponseParser.parseData, and the body reaches
                                                    // success only if that throws nothing.
                                                    if ("netProxy".equals(type)) {
                                                        mWeb.send(proxyRequest.success, result);
                                                    } else {
                                                        // An ApiException sends its message to the fail
                                                        // callback. Unparsable JSON sends the raw body to
                                                        // fail.
                                                        try {
                                                            ResponseParser.parseData(result);
                                                            mWeb.send(proxyRequest.success, result);
                                                        } catch (ResponseParser.ApiException apiEx) {
                                                            mWeb.send(proxyRequest.fail, apiEx.message);
                                                        } catch (JSONException e) {
                                                            mWeb.send(proxyRequest.fail, result);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        if (mListener != null) {
                                            mListener.onNetProxySuccess(url, jsonLAN, result, elapsed);
                                        }
                                    }

                                    @Override
                                    public void onFailed(final String url, final int code,
                                                         final String errMsg, final String jsMsg, final long elapsed) {
                                        if (mUIHandler == null) return;
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mWeb != null && proxyRequest != null) {
                                                    // On failure, "netProxy" gets jsMsg while "proxy"
                                                    // gets errMsg.
                                                    if ("netProxy".equals(type)) {
                                                        mWeb.send(proxyRequest.fail, jsMsg);
                                                    } else {
                                                        mWeb.send(proxyRequest.fail, errMsg);
                                                    }
                                                }
                                            }
                                        });
                                        if (mListener != null) {
                                            mListener.onNetProxyFailed(url, jsonLAN, code, errMsg, elapsed);
                                        }
                                    }
                                }).handleRequest(proxyRequest);
                                break;
                        }
                    }
                });
            }
        };

        // The JS interface is registered under interfaceName, which is the name the page uses to
        // reach mLocalHandle.
        mWeb.addJsInterface(interfaceName, mLocalHandle);
    }


    /**
     * Parameters applied when URLs in incoming JSON are rewritten. They are only used while lanIp
     * is a valid URL.
     */
    private Map<String, String> resParams;

    @Override
    public void setLanInfo(String lanIp, Map<String, String> resParams) {
        this.lanIp = lanIp;
        this.resParams = resParams;
    }

    private String lanIp;

    private EkwJsBridgeListener mListener;

    /**
     * Only one listener is held at a time. Setting null turns off custom handling and proxy
     * reporting.
     */
    public void setListener(EkwJsBridgeListener listener) {
        this.mListener = listener;
    }

    /**
     * file download
     *
     * @param downloadReq download request
     */
    public void downloadAudio(final EkwDownloadData.Request downloadReq) {
        // Replaces the shared downloader without cancelling the old one. Callers in this class
        // cancel it first.
        mDownloader = new EkwX5DownloadUtils(mCtx, mCommData, new EkwX5DownloadUtils.EkwX5DownloadCallback() {
            @Override
            public void onProgress(EkwDownloadData data) {
                // Progress updates are dropped after release has cleared the UI handler.
                if (mUIHandler == null) return;
                // The data is serialized on the callback's thread, so the posted Runnable only
                // sends a ready-made string to the request's callBack.
                final String json = JsonParser.toJson(data);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWeb != null) {//回调状态
                            mWeb.send(downloadReq.callBack, json);
                        }
                    }
                });
            }
        });
        // Files go to mAudioPath as it stands when the download starts.
        mDownloader.downloadBatch(downloadReq.oriAudioSrcArr, mAudioPath);
    }

    /**
     * 检测Json非法
     *
     * @param json 待检测的字符串
     * @return result
     */
    public boolean isIllegalJson(String json) {
        // Empty or null input, and text not starting with "{" or "[", counts as legal. For
        // example, "abc" gives false, while "{a" fails to parse and gives true.
        boolean result = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                if (json.startsWith("{")) {
                    new JSONObject(json);
                } else if (json.startsWith("[")) {
                    new JSONArray(json);
                }
            } catch (JSONException ex) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Operations related to EkwJsBridge when go into the background
     * EkwJsBridge切后台相关操作
     */
    public void onBackground() {
        // Pauses the players in the pool, and onForeground resumes them.
        mPool.pause();
    }

    /**
     * Operations related to EkwJsBridge when return to the foreground
     * EkwJsBridge返回前台相关操作
     */
    public void onForeground() {
        mPool.resume();
    }

    /**
     * release jsBridge
     * 释放EkwJsBridge中的资源（解除对web层的引用，释放所有播放器对象）
     */
    public void release() {
        // Nulling these fields makes later posted work and callbacks skip sending. The pool is
        // also released, so its players are gone.
        mCtx = null;
        mUIHandler = null;
        mWeb = null;
        mPool.release();
    }

    /**
     * reset all media preloader, release ids and players
     * 重置所有播放器（清空播放器数组、缓存的id等）
     */
    public void resetMedia() {
        // Releases only the players. The web reference and handler stay, so the bridge keeps
        // handling events.
        mPool.release();
    }


    /**
     * call javascript event(not javascript callback)
     * 发送Js事件（非Js回调事件）
     *
     * @param method Js方法名
     * @param data   Js方法参数
     */
    public void toJs(String method, String data) {
        // The event goes straight to the page on the caller's thread, unlike sendIllegalEvent,
        // which posts to the UI handler.
        mWeb.send(method, data);
    }

    public void sendIllegalEvent(String type, String wholeJson) {
        // Sends an empty error description.
        sendIllegalEvent(type, wholeJson, "");
    }

    public void sendIllegalEvent(final String type, final String wholeJson, final String errDescr) {
        // The first check avoids posting after release. The check inside run covers a release that
        // happens between posting and running.
        if (mWeb == null || mUIHandler == null) return;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWeb == null) return;
                IllegalEventEntity entity = new IllegalEventEntity(type, wholeJson, errDescr);
                // Errors always go to the page's "errorLog" event, as an entity holding the type,
                // the whole JSON and the description.
                mWeb.send("errorLog", JsonParser.toJson(entity));
            }
        });
    }

    /**
     * Shared settings for user identity, transport and local resources. They are read by system
     * info, proxy requests, downloads and the audio path.
     */
    public static class CommonData {
        public String uid;
        public String token;
        public boolean useHttps;
        public boolean onlineMode;
        public String localDomain;//local request domain[eg:192.168.1.2]
        public String localResourcePath;//local request getPath[eg:local_static_path_web/online/]

        public String crtPath;
        public String downloadPath;
        public Map<String, String> httpParams;

        {
            // Defaults used until the caller sets fields: uid "-1", an empty token, HTTPS on,
            // online mode on, no certificate or download path, and an empty map of HTTP
            // parameters.
            uid = "-1";
            token = "";
            useHttps = true;
            onlineMode = true;
            crtPath = null;
            downloadPath = null;
            httpParams = new HashMap<>();
        }
    }

    /**
     * Define the interface with javascript
     */
    public interface EkwLocalEventHandle {//返回本地事件
        /**
         * Called from the web container with the event type and its JSON payload. The type must be
         * non-null.
         */
        void handleLocalEvent(String type, String json);
    }
}
