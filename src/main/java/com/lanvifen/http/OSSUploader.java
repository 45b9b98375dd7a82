/*
 * Uploads one local file through a new OSSFileUploaderService for each attempt, and passes its
 * start, bucket, progress and success events straight to the caller's callback. A missing file
 * fails at once without any service. A failed attempt restarts the whole upload, file check
 * included, until the retry count is used up. Only then is the failure handed on, with an
 * HttpException holding the service's code and message.
 */
package com.lanvifen.http;

import android.content.Context;

import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;
import com.lanvifen.http.okgoclient.service.OSSFileUploaderService;
import com.lidroid.xutils.exception.HttpException;

import java.util.Map;

/**
 * NetworkRequest's OSS upload: hands the work to OSSFileUploaderService and reports through
 * NetworkRequest.OSSUploadCallback (route = the caller's code, where = the credential url).
 */
public class OSSUploader {
    private final NetworkRequest.OSSUploadCallback mCallback;
    /**
     * Retries made by this uploader, counted over all of its uploads together.
     */
    private int mRetry;

    public OSSUploader(Context context, String crtFile, boolean https, NetworkRequest.OSSUploadCallback callback) {
        mCallback = callback;
    }

    /**
     * A failed upload is tried again up to Constants.UPLOAD_RETRY_COUNT times; a missing file is reported at once
     * with Constants.FILE_NOT_EXISTS.
     */
    public void upload(final String where, final boolean https, final Map<String, String> params, final String filePath,
                       final int format, final int route) {
        // isFile is false for a directory as well as for a missing path. Here route is passed in
        // the place where the retry path passes requestCode.
        if (!new java.io.File(filePath).isFile()) {
            if (mCallback != null) {
                mCallback.onFailure(null, where, Constants.FILE_NOT_EXISTS, route, 0L);
            }
            return;
        }
        new OSSFileUploaderService(new OSSFileUploadCallback() {
            @Override
            public void onStart(int requestCode) {
                if (mCallback != null) mCallback.onStart(requestCode);
            }

            @Override
            public void onOssOrder(String bucketName, int requestCode) {
                if (mCallback != null) mCallback.onOssOrder(bucketName, requestCode);
            }

            @Override
            public void onLoading(float percent, int requestCode) {
                if (mCallback != null) mCallback.onLoading(percent, requestCode);
            }

            @Override
            public void onSuccess(String fileKey, String result, int requestCode, long costTime) {
                if (mCallback != null) mCallback.onSuccess(where, result, requestCode, costTime);
            }

            @Override
            public void onFailure(String path, int code, String message, int requestCode, long costTime) {
                // With a retry count of 2, the first two failures each start a new attempt, and
                // the third failure is the one reported.
                if (mRetry < Constants.UPLOAD_RETRY_COUNT) {
                    mRetry++;
                    upload(where, https, params, filePath, format, route);
                } else if (mCallback != null) {
                    mCallback.onFailure(new HttpException(code, message), where, message, requestCode, costTime);
                }
            }
        }).upload(where, where, https, params, filePath, format, route);
    }
}
