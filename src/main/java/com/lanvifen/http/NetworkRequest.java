/*
 * Entry point for GET and POST requests, single and batch downloads, and uploads, built on the
 * shared HttpUtils instances from HttpUtilHelp. Requests go through sendConnection, which puts
 * params in the body for POST or in the query string for GET, optionally adds a UTF-8 raw body,
 * and reports to a NetworkCallBack with the route tag and the elapsed time. Single downloads are
 * tracked by URL in mDownloadData, so the same URL cannot run twice and can be cancelled; each is
 * written to a ".tmp" file that is renamed on success. At most one batch download is held, and
 * starting another cancels it.
 */
package com.lanvifen.http;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 结合xUtils,进行网络请求连接
 *
 */

public class NetworkRequest {

    /**
     * Application context, so that no Activity is held; stays null when the constructor gets null.
     */
    private Context mContext;
    /**
     * Keyed by the exact URL string; an entry is removed on success, failure or stopDownloadFile.
     */
    private HashMap<String, DownloadInfoEntity> mDownloadData;
    /**
     * Passed as the boolean argument of HttpUtils.send in sendConnection.
     */
    private boolean mIsOnline;
    private BatchDownloader mBatchDownloader;
    private String mCrtFile;
    /**
     * Values for the format argument of ossUpload, which passes it to OSSUploader.
     */
    public static final int FILE_ZIP = 0;
    public static final int FILE_IMAGE = 1;
    public static final int FILE_AUDIO = 2;
    public static final int FILE_VIDEO = 3;
    public static final int FILE_OTHERS = 4;
    /**
     * Has no members and only source retention, so it marks the format parameter without limiting
     * its values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadFormat {
    }

    public NetworkRequest(Context context, String crtFile, boolean isOnline) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }

        mCrtFile = crtFile;
        mIsOnline = isOnline;
        mDownloadData = new HashMap<>();

    }

    /**
     * 发起get请求服务器
     *
     * @param where
     * @param params
     * @param route
     * @param callBack
     */
    public void reqGet(String where, boolean https, Map<String, String> params, int route, NetworkCallBack callBack) {
        sendConnection(HttpRequest.HttpMethod.GET, where, https, params, null, route, callBack);
    }

    /**
     * 发起post请求服务器
     *
     * @param where
     * @param params
     * @param route
     * @param callBack
     */
    public void reqPost(String where, boolean https, Map<String, String> params, int route, NetworkCallBack callBack) {
        sendConnection(HttpRequest.HttpMethod.POST, where, https, params, null, route, callBack);
    }

    /**
     * 以请求体上传字符串数据
     * @param url
     * @param https
     * @param params
     * @param data
     * @param route
     * @param callBack
     */
    public void reqPost(String url, boolean https, Map<String, String> params, String data, int route, NetworkCallBack callBack) {
        // data becomes the raw request body; params are still added as body parameters.
        sendConnection(HttpRequest.HttpMethod.POST, url, https, params, data, route, callBack);
    }

    public void testCrtValid(String url, Map<String, String> params){
        // Route -1000 tags this probe; success and progress are ignored.
        sendConnection(HttpRequest.HttpMethod.POST, url, true, params, null, -1000, new NetworkCallBack() {
            @Override
            public void onStart(int route) {

            }

            @Override
            public void onLoading(float rate, int route) {

            }

            @Override
            public void onSuccess(String where, String response, int route, long duration) {

            }

            @Override
            public void onFailure(HttpException e, String where, String error, int route, long duration) {
                // Matched on substrings of the error message; after this, HTTPS calls to
                // getHttpUtils stop building the certificate socket factory for the rest of the
                // process.
                if (error != null && (error.contains("SSLHandshakeException")
                        || error.contains("SSLPeerUnverifiedException")
                        || error.contains("HttpHostConnectException")
                        || error.contains("SSLException"))) {
                    HttpUtilHelp.handleSSLShakeFailed();
                }
            }
        });
    }

    /**
     * 下载文输入路径文件并保存在指定的路径
     *
     * @param where
     * @param saved  文件保存路径
     * @param https  是否https
     * @param callBack
     * @param route
     * @return
     */
    public com.lidroid.xutils.http.HttpHandler<File> downFile(String where, final String saved, boolean https,
                                                final NetworkFileCallBack callBack, int route) {
        final long start = System.currentTimeMillis();
        final String url = where;
        //先下载到临时文件，成功后再重命名
        final String tmpName = saved + ".tmp";
        // When this URL is already downloading, null is returned and no callback fires.
        if (!mDownloadData.containsKey(where)) {
            HttpUtils httpUtils = HttpUtilHelp.getHttpUtils(mContext, https, mCrtFile);
            // route is used as the thread pool size of the shared HttpUtils instance, so it
            // affects every request that instance handles.
            httpUtils.configRequestThreadPoolSize(route);
            // The two flags are xUtils's autoResume (true) and autoRename (false), with the ".tmp"
            // path as the target.
            com.lidroid.xutils.http.HttpHandler<File> handler = httpUtils.download(where, tmpName,
                    true,
                    false,
                    new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
                            // The temporary file is moved to its final name before the entry is
                            // dropped and the caller is told, so the path the caller gets is the
                            // final one.
                            FileUtils.rename(tmpName, saved);
                            mDownloadData.remove(url);
                            if (callBack != null) {
                                callBack.onSuccess(responseInfo, saved, System.currentTimeMillis() - start);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (callBack != null) {
                                callBack.onStart();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            mDownloadData.remove(url);
                            if (callBack != null) {
                                callBack.onFailure(error, msg, System.currentTimeMillis() - start);
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            // The total > 0 check skips progress when the length is unknown; 300
                            // of 1200 bytes gives 25.0.
                            if (callBack != null && total > 0) {
                                callBack.onLoading(current * 100F / total);
                            }
                        }
                    });

            // Recorded after the handler exists, so stopDownloadFile can cancel it.
            mDownloadData.put(where, new DownloadInfoEntity(where, tmpName, handler));
            return handler;
        }

        return null;
    }

    /**
     * 根据输入的where停止下载
     *
     * @param where
     */
    public void stopDownloadFile(String where) {
        DownloadInfoEntity downloadInfoEntity = mDownloadData.get(where);
        if (downloadInfoEntity != null) {
            // Cancel first, then drop the entry, so the same URL can be downloaded again.
            downloadInfoEntity.handler.cancel();
            mDownloadData.remove(where);
        }
    }

    /**
     * 批量下载文件
     *
     * @param url
     * @param savePath
     * @param https
     * @param callBack
     */
    public void downBatch(ArrayList<String> url, String savePath, boolean https, NetworkBatchFileCallBack callBack) {
        HttpUtils httpUtils = HttpUtilHelp.getHttpUtils(mContext, https, mCrtFile);

        if (mBatchDownloader != null) {
            // A running batch is cancelled before it is replaced, so only one batch can report at
            // a time.
            mBatchDownloader.cancel();
        }

        mBatchDownloader = new BatchDownloader(url, savePath, httpUtils, new NetworkBatchFileCallBack() {
            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onLoading(float rate) {
                if (callBack != null) {
                    // The batch rate is multiplied by 100, so 0.25 becomes 25.
                    callBack.onLoading(rate * 100);
                    Log.e("NetworkRequest", "jt——>percent=" + rate + "——>" + (rate * 100));
                }
            }

            @Override
            public void onFileSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo, String file, String url, long duration) {
                if (callBack != null) {
                    callBack.onFileSuccess(responseInfo, file, url, duration);
                }
            }

            @Override
            public void onFileFailed(HttpException error, String msg, String url, long duration) {
                if (callBack != null) {
                    callBack.onFileFailed(error, msg, url, duration);
                }
            }

            @Override
            public void onFinished(int totalSuccess, int totalFailed, long duration) {
                // Cleared before the caller's onFinished runs, so a downBatch started from inside
                // that callback is not cleared afterwards.
                mBatchDownloader = null;
                if (callBack != null) {
                    callBack.onFinished(totalSuccess, totalFailed, duration);
                }
            }
        });

        mBatchDownloader.run();
    }

    /**
     * 停止批量下载及回调
     */
    public void stopDownloadBatch() {
        if (mBatchDownloader != null) {
            mBatchDownloader.cancel();
            mBatchDownloader = null;
        }
    }

    /**
     * 上传文件
     *
     * @param where
     * @param https
     * @param param
     * @param fileKey
     * @param filePath
     * @param route
     * @param callBack
     */
    public void upload(String where, boolean https, Map<String, String> param, String fileKey, String filePath, int route, NetworkCallBack callBack) {
        // Each upload gets a new EKUploader, so each upload has its own retry count.
        HttpUtils httpUtils = HttpUtilHelp.getHttpUtils(mContext, https, mCrtFile);
        final EKUploader ekUploader = new EKUploader(httpUtils, callBack);
        ekUploader.upload(where, param, fileKey, filePath, route);
    }

    public void ossUpload(String where, boolean https, Map<String, String> param, String filePath,
                          @UploadFormat int format, int route, final OSSUploadCallback callBack){
        final OSSUploader uploader = new OSSUploader(mContext, mCrtFile, https, callBack);
        uploader.upload(where, https, param, filePath, format, route);
    }

    /**
     * Connect to server and send the get/post request.
     *
     * @param method
     * @param url
     * @param reqCallBack
     */
    private void sendConnection(HttpRequest.HttpMethod method,
                                String url,
                                boolean https,
                                final Map<String, String> params,
                                String data,
                                final int route,
                                final NetworkCallBack reqCallBack) {

        RequestParams requestParams = new RequestParams();

        if (params != null) {
            // Only POST and GET carry params; any other method would send none of them.
            if (method == HttpRequest.HttpMethod.POST) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> e = iterator.next();
                    requestParams.addBodyParameter(e.getKey(), e.getValue());
                }
            } else if (method == HttpRequest.HttpMethod.GET) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> e = iterator.next();
                    requestParams.addQueryStringParameter(e.getKey(), e.getValue());
                }
            }
        }

        if (data != null){
            try {
                // UTF-8 is always supported, so the ignored exception cannot occur here.
                requestParams.setBodyEntity(new StringEntity(data, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        final long start = System.currentTimeMillis();

        HttpUtilHelp.getHttpUtils(mContext, https, mCrtFile).send(method, url, requestParams, mIsOnline, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (reqCallBack != null) {
                    reqCallBack.onStart(route);
                }
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                if (reqCallBack != null) {
                    // Callers of type NetworkParamsCallBack get the same params map object that
                    // was passed in, along with the result.
                    if (reqCallBack instanceof NetworkParamsCallBack) {
                        ((NetworkParamsCallBack) reqCallBack).onSuccess(getRequestUrl(), responseInfo.result, route, System.currentTimeMillis() - start, params);
                    } else {
                        reqCallBack.onSuccess(getRequestUrl(), responseInfo.result, route, System.currentTimeMillis() - start);
                    }
                }
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                if (reqCallBack != null) {
                    if (reqCallBack instanceof NetworkParamsCallBack) {
                        ((NetworkParamsCallBack) reqCallBack).onFailure(error, getRequestUrl(), msg, route, System.currentTimeMillis() - start, params);
                    } else {
                        reqCallBack.onFailure(error, getRequestUrl(), msg, route, System.currentTimeMillis() - start);
                    }
                }
            }
        });
    }

    /**
     * route is the caller's tag passed back unchanged, and duration is milliseconds since
     * sendConnection or upload began sending.
     */
    public interface NetworkCallBack {
        void onStart(int route);

        void onLoading(float rate, int route);

        void onSuccess(String where, String response, int route, long duration);

        void onFailure(HttpException e, String where, String error, int route, long duration);
    }

    public interface NetworkBatchFileCallBack {
        void onStart();

        void onLoading(float rate);

        void onFileSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo, String file, String url, long duration);

        void onFileFailed(HttpException error, String msg, String url, long duration);

        void onFinished(int totalSuccess, int totalFailed, long duration);
    }

    public interface NetworkFileCallBack {
        void onStart();

        void onLoading(float rate);

        void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo, String msg, long duration);

        void onFailure(HttpException error, String msg, long duration);
    }

    public interface OSSUploadCallback {
        void onStart(int route);

        void onOssOrder(String order, int route);

        void onLoading(float rate, int route);

        void onSuccess(String where, String response, int route, long duration);

        void onFailure(HttpException e, String where, String error, int route, long duration);
    }

    /**
     * Holds the download handler so stopDownloadFile can cancel it; url and fileName record the
     * source and the ".tmp" target.
     */
    private static class DownloadInfoEntity implements Serializable {

        public com.lidroid.xutils.http.HttpHandler<File> handler;
        public String url;
        public String fileName;

        public DownloadInfoEntity(String url, String fileName, com.lidroid.xutils.http.HttpHandler<File> handler) {
            this.url = url;
            this.fileName = fileName;
            this.handler = handler;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (!(o instanceof DownloadInfoEntity))
                return false;

            DownloadInfoEntity other = (DownloadInfoEntity) o;

            // Two entries are equal when their URLs match ignoring case, while mDownloadData looks
            // entries up by exact URL string key.
            return url.equalsIgnoreCase(other.url);
        }

    }
}
