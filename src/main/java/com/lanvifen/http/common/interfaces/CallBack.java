package com.lanvifen.http.common.interfaces;

/**
 * Result of one request, delivered on the main thread: onStart, then onSuccess or onError, then onFinish.
 */
public interface CallBack {
    void onStart();

    void onSuccess(String result);

    void onCacheSuccess(String result);

    void onError(int code, Throwable throwable);

    void onFinish();
}
