package com.lanvifen.http.okgoclient.interfaces;

/**
 * Progress of a batch download (DownloadListService).
 */
public interface NetworkBatchFileCallBack {
    void onStart();

    /** Fraction 0..1 of all bytes of the batch. */
    void onLoading(float progress);

    void onFileSuccess(String url, String localPath, long costTime);

    void onFileFailed(String url, int errCode, String errMsg, long costTime);

    void onFinished(int successNum, int totalNum, long costTime);
}
