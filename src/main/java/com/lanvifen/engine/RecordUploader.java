/*
 * Sends a recorded file through OSSFileUploaderService, with the destination url and the result
 * callback fixed at construction.
 */
package com.lanvifen.engine;

import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;
import com.lanvifen.http.okgoclient.service.OSSFileUploaderService;

public class RecordUploader {

    private OSSFileUploaderService mReq;
    private String mUrl;

    public RecordUploader(String url, OSSFileUploadCallback callback) {
        mReq = new OSSFileUploaderService(callback);
        mUrl = url;
    }

    public void upload(String filePath) {
        if (mUrl != null && mReq != null) {
            // Passes the stored url as both of the first two arguments; with a null url the upload
            // is skipped and the callback is not notified.
            mReq.upload(mUrl, mUrl, false, null, filePath, 2, 24051);
        }
    }
}
