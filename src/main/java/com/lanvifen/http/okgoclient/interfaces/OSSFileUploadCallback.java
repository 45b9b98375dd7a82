package com.lanvifen.http.okgoclient.interfaces;

/**
 * Steps of one OSS upload, delivered on the main thread. requestCode is the caller's own code.
 */
public interface OSSFileUploadCallback {
    void onStart(int requestCode);

    /** The bucket the upload credentials name. */
    void onOssOrder(String bucketName, int requestCode);

    /** percent 0..100. */
    void onLoading(float percent, int requestCode);

    /** fileKey: object key of the file; result: the OSS answer (XML holding Location); costTime in ms. */
    void onSuccess(String fileKey, String result, int requestCode, long costTime);

    /** filePath, error code, error message, requestCode, costTime in ms. */
    void onFailure(String filePath, int code, String message, int requestCode, long costTime);
}
