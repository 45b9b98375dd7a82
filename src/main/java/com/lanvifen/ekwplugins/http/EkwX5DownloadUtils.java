/*
 * Downloads a list of files through DownloadListService. The per-file and progress callbacks all
 * update one shared EkwDownloadData object, which is handed to EkwX5DownloadCallback. Per-batch
 * counters track finished and failed files. The list of local paths is published only when the
 * last file completes, and the batch is marked failed when there is no network or every file has
 * failed.
 */
package com.lanvifen.ekwplugins.http;

import android.content.Context;

import com.lanvifen.ekwplugins.sysinfo.DeviceInfo;
import com.lanvifen.ekwplugins.data.EkwDownloadData;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.lanvifen.http.okgoclient.service.DownloadListService;

import java.util.ArrayList;
import java.util.List;

public class EkwX5DownloadUtils {
    /**
     * Placeholder string put in the path list for a file that failed while the batch as a whole
     * continues.
     */
    private static final String FAILED_DOWNLOAD_FILE = "null";
    private static final String TAG = "EkwX5DownloadUtils";
    private DownloadListService downloadListService;
    private Context mCtx;
    private EkwDownloadData mProgressData;
    private EkwX5DownloadCallback mDownloadCb;
    /**
     * Files finished so far, whether they succeeded or failed; it is compared with mTotal to
     * detect the last file.
     */
    private int mIndex;
    private int mFailedCount;
    private int mTotal;

    public interface EkwX5DownloadCallback {
        void onProgress(EkwDownloadData data);
    }

    private List<String> mLocalPaths = new ArrayList<>();

    public EkwX5DownloadUtils(Context context, EkwJsBridge.CommonData data, EkwX5DownloadCallback downloadCb) {
        mCtx = context;
        mDownloadCb = downloadCb;
        mProgressData = new EkwDownloadData();
        downloadListService = new DownloadListService();
    }

    public void cancelAll() {
        if (downloadListService != null) {
            downloadListService.cancel();
        }
    }

    public void downloadBatch(List<String> urls, String saveDir) {
        // 参数有效性校验
        if (urls == null || urls.size() <= 0) {
            return;
        }
        // Counters, the path list and the progress data are reset so a new batch does not start
        // with the previous batch's state.
        mIndex = 0;
        mFailedCount = 0;
        mTotal = urls.size();
        mLocalPaths.clear();
        mProgressData.reset();
        downloadListService.download(mCtx, urls, saveDir, new NetworkBatchFileCallBack() {
            @Override
            public void onFileFailed(String netUrl, int errCode, String errMsg, long reportTime) {
                mIndex++;
                mFailedCount++;
                //没有网络或全部失败时，整体失败
                if ("0".equals(DeviceInfo.getNetworkType(mCtx)) || mFailedCount == mTotal) {
                    mProgressData.loadingFailed = true;
                    mProgressData.localAudioSrcArr = null;
                } else {
                    // Otherwise the failed file keeps its place as the placeholder. With 3 URLs
                    // where the first fails and the other two succeed, the final list is the
                    // placeholder followed by two local paths, in callback order.
                    mLocalPaths.add(FAILED_DOWNLOAD_FILE);
                    if (mIndex == mTotal) {
                        mProgressData.loadingProgress = 100;
                        mProgressData.localAudioSrcArr = mLocalPaths;
                    }
                }
                if (mDownloadCb != null) {
                    mDownloadCb.onProgress(mProgressData);
                }
            }

            @Override
            public void onFinished(int successNum, int failedNum, long reportTime) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFileSuccess(String netUrl, String localPath, long reportTime) {
                mIndex++;
                if (mDownloadCb != null) {
                    mLocalPaths.add(localPath);
                    if (mIndex == mTotal) {
                        mProgressData.loadingProgress = 100;
                        mProgressData.localAudioSrcArr = mLocalPaths;
                    }
                    mDownloadCb.onProgress(mProgressData);
                }
            }

            @Override
            public void onLoading(float progress) {
                //progress 就是进度
                if (mDownloadCb != null) {
                    mProgressData.localAudioSrcArr = null;
                    // progress is scaled by 100 and the int cast truncates it, so 0.456 becomes
                    // 45; the path list is cleared so a progress update never carries a partial
                    // result.
                    mProgressData.loadingProgress = (int) (progress * 100);
                    mDownloadCb.onProgress(mProgressData);
                }
            }
        });
    }
}
