package com.lanvifen.http.common.interfaces;

/**
 * A CallBack that also hears the transfer progress: fraction 0..1, bytes done, bytes in all.
 */
public interface ProgressCallBack extends CallBack {
    void onProgress(float progress, long currentSize, long totalSize);
}
