/*
 * Runs a two-request upload. upload checks the file, copies the caller's params and sends the
 * credential request. Its success handler picks the credential object and passes it to postFile,
 * which builds the OSS form and posts the file with progress. The start time taken in upload is
 * shared by both requests, so every reported cost covers the whole run. The callback may be null,
 * and each call to it is guarded.
 */
package com.lanvifen.http.okgoclient.service;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseCallBack;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uploads one file to OSS by a form POST (PostObject):
 * 1. POST the credential url (params + "format") for the upload pass. The answer (or its "data" when it is the
 *    {"status":0,"data":{...}} envelope) holds "host" (where to post), "dir" or "key", "bucket", and the
 *    form fields OSS checks (accessid/OSSAccessKeyId, policy, signature, callback ...).
 * 2. POST the file as multipart to host with those fields, key = dir + file name and
 *    success_action_status 201, so that OSS answers with XML holding Location.
 */
public class OSSFileUploaderService {
    /**
     * This may be null; every report is then skipped, but the requests still run.
     */
    private final OSSFileUploadCallback callback;

    public OSSFileUploaderService(OSSFileUploadCallback callback) {
        this.callback = callback;
    }

    public void upload(String url, final Object tag, final boolean https, Map<String, String> params,
                       final String filePath, int format, final int requestCode) {
        // The clock starts before the file check, so costTime counts both the credential request
        // and the file post.
        final long start = System.currentTimeMillis();
        final File file = new File(filePath);
        // A missing path or a directory fails at once with 4004 and cost 0. onStart is not called
        // and no request is sent.
        if (!file.isFile()) {
            if (callback != null) {
                callback.onFailure(filePath, 4004, "文件不存在", requestCode, 0);
            }
            return;
        }
        // The params are copied so the caller's map stays unchanged. "format" replaces any value
        // the caller put under that name.
        Map<String, String> passParams = new HashMap<>();
        if (params != null) {
            passParams.putAll(params);
        }
        passParams.put("format", String.valueOf(format));
        if (callback != null) {
            callback.onStart(requestCode);
        }
        HttpProxy.getInstance().post(url, tag, passParams, https, new BaseCallBack() {
            @Override
            public void onError(int code, Throwable throwable) {
                // ResultException turns a null or IOException into the network message and keeps
                // any other throwable's own message. The proxy's code is passed on as it is.
                fail(filePath, code, new ResultException(throwable).getToastMessage(), requestCode, start);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject pass;
                try {
                    JSONObject json = new JSONObject(result);
                    // optJSONObject gives null when "data" is missing or is not an object. For
                    // example, {"status":0,"data":{"host":"h"}} uses the inner object, while
                    // {"host":"h"} uses the root.
                    JSONObject data = json.optJSONObject("data");
                    pass = data != null ? data : json;
                } catch (Exception e) {
                    fail(filePath, ResultException.CODE_PARSE, "上传凭证解析失败", requestCode, start);
                    return;
                }
                postFile(pass, file, tag, https, requestCode, start);
            }
        });
    }

    private void postFile(JSONObject pass, File file, Object tag, boolean https, final int requestCode,
                          final long start) {
        // Without a host there is nowhere to post, so the run ends before onOssOrder.
        String host = pass.optString("host", "");
        if (host.isEmpty()) {
            fail(file.getAbsolutePath(), ResultException.CODE_PARSE, "上传凭证缺少host", requestCode, start);
            return;
        }
        if (callback != null) {
            callback.onOssOrder(pass.optString("bucket", ""), requestCode);
        }
        // An explicit "key" wins. Otherwise the key is dir plus the file name: dir "img/" and file
        // "a.png" give "img/a.png", and no dir gives just "a.png".
        String key = pass.optString("key", "");
        if (key.isEmpty()) {
            key = pass.optString("dir", "") + file.getName();
        }
        final String fileKey = key;
        Map<String, Object> form = new HashMap<>();
        // Only scalar fields are copied, so nested objects, arrays and JSON null are left out.
        // host, dir, bucket and expire are not sent, and accessid is renamed OSSAccessKeyId.
        for (Iterator<String> it = pass.keys(); it.hasNext(); ) {
            String name = it.next();
            Object value = pass.opt(name);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                if (!"host".equals(name) && !"dir".equals(name) && !"bucket".equals(name) && !"expire".equals(name)) {
                    form.put("accessid".equals(name) ? "OSSAccessKeyId" : name, String.valueOf(value));
                }
            }
        }
        // These are put after the loop, so they replace any credential field of the same name.
        form.put("key", fileKey);
        form.put("success_action_status", "201");
        form.put("file", file);
        final String filePath = file.getAbsolutePath();
        HttpProxy.getInstance().upload(host, tag, new HashMap<String, String>(), form, https, new BaseProgressCallBack() {
            @Override
            public void onProgress(float progress, long currentSize, long totalSize) {
                if (callback != null) {
                    // The progress value is multiplied by 100 for the callback's 0..100 scale; for
                    // example, 0.25 becomes 25.
                    callback.onLoading(progress * 100, requestCode);
                }
            }

            @Override
            public void onError(int code, Throwable throwable) {
                fail(filePath, code, new ResultException(throwable).getToastMessage(), requestCode, start);
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    // fileKey is the key this code sent, not one read from the result. The result
                    // is passed on unparsed.
                    callback.onSuccess(fileKey, result, requestCode, System.currentTimeMillis() - start);
                }
            }
        });
    }

    /**
     * Both request paths and the parse checks report through here, with the time since upload
     * began.
     */
    private void fail(String filePath, int code, String message, int requestCode, long start) {
        if (callback != null) {
            callback.onFailure(filePath, code, message, requestCode, System.currentTimeMillis() - start);
        }
    }
}
