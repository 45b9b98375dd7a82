/*
 * Uploads a local recording to the configured url through EngineRequestWrapper.ossUpload and
 * reports the outcome on the caller's callback.
 */
package com.lanvifen.soundengine;

import android.content.Context;

import com.lanvifen.http.NetworkRequest;

/**
 * 录音上传的包装
 */

public class RecordUploader {

    private EngineRequestWrapper mReq;
    private String mUrl;

    public RecordUploader(Context context, String url) {
        mReq = new EngineRequestWrapper(context);
        mUrl = url;
    }

    public void upload(String localPath, NetworkRequest.OSSUploadCallback cb) {
        // The constructor always builds mReq, so only a null url reaches this branch; the failure
        // reuses the code passed to ossUpload.
        if (mUrl == null || mReq == null) {
            cb.onFailure(null, mUrl, "RecordUploader do not be initialized", 24051, 0L);
            return;
        }
        mReq.ossUpload(mUrl, localPath, 2, 24051, cb);
    }
}
