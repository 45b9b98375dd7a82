/*
 * Runs every request from HttpProxy on one OkHttpClient built with the Config's timeouts. Each
 * public method checks the url, builds the request through newRequest (which merges config headers
 * and tags the call), then enqueues it. enqueueString serves get, post and upload, while download
 * streams the body to a file itself. Results reach the main thread through post in the order
 * onStart, then onSuccess or onError, then onFinish, with progress reports in between. An invalid
 * url gets only onError and onFinish.
 */
package com.lanvifen.http.okgoclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The HTTP client behind HttpProxy, on OkHttp 3: form GET/POST, multipart upload and file download
 * with progress, cancel by tag. Every callback is delivered on the main thread; a cancelled call
 * reports only onFinish.
 */
public class OkGoWrapper {
    /**
     * Handler on the main looper, used by post to move callbacks off OkHttp's worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    // Every wrapper's client is built from this one, so all share one dispatcher: cancelTag reaches calls that
    // were started through an earlier wrapper too.
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final Context context;
    private final Config config;
    private final OkHttpClient client;

    public OkGoWrapper(Context context, Config config) {
        // Keeps the application context rather than the caller's.
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config == null ? new Config.Builder().build() : config;
        // newBuilder shares BASE_CLIENT's dispatcher and connection pool while applying this
        // Config's timeouts.
        this.client = BASE_CLIENT.newBuilder()
                .connectTimeout(this.config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(this.config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(this.config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Config getConfig() {
        return config;
    }

    public void get(String url, Object tag, Map<String, String> params, boolean https, final CallBack callBack) {
        // An unparsable url fails through failNow before any call exists.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            failNow(url, callBack);
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        // Config params come first, and a caller param with the same key replaces them. Entries
        // with a null key or value are skipped.
        for (Map.Entry<String, String> e : merged(params).entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        // newRequest sets the raw url and the tag; the url carrying the query parameters then
        // replaces it.
        Request request = newRequest(url, tag, null).url(urlBuilder.build()).get().build();
        enqueueString(request, callBack);
    }

    public void post(String url, Object tag, Map<String, String> params, boolean https, final CallBack callBack) {
        if (HttpUrl.parse(url) == null) {
            failNow(url, callBack);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        // Same merge as in get, sent as form fields instead of query parameters.
        for (Map.Entry<String, String> e : merged(params).entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        Request request = newRequest(url, tag, null).post(form.build()).build();
        enqueueString(request, callBack);
    }

    /**
     * Multipart POST: a File value becomes a file part under its key, any other value a text part.
     */
    public void upload(String url, Object tag, Map<String, String> headers, Map<String, Object> params, boolean https,
                       final ProgressCallBack callBack) {
        if (HttpUrl.parse(url) == null) {
            failNow(url, callBack);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Config params go in only when the caller's map lacks that key, so caller values win, as
        // in merged.
        for (Map.Entry<String, String> e : config.getParams().entrySet()) {
            if (params == null || !params.containsKey(e.getKey())) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object value = e.getValue();
                if (e.getKey() == null || value == null) {
                    continue;
                }
                // A File becomes a file part named by file.getName() with an octet-stream type;
                // any other value is sent as its String.valueOf text.
                if (value instanceof File) {
                    File file = (File) value;
                    body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
                } else {
                    body.addFormDataPart(e.getKey(), String.valueOf(value));
                }
            }
        }
        // Wrapping the finished multipart body lets upload progress be counted as bytes are
        // written to the network.
        RequestBody counted = new ProgressRequestBody(body.build(), callBack);
        Request request = newRequest(url, tag, headers).post(counted).build();
        enqueueString(request, callBack);
    }

    /**
     * GET url into destFileDir/fileName; onSuccess gets the file's absolute path.
     */
    public void download(final String url, Object tag, Map<String, String> headers, final String destFileDir,
                         final String fileName, boolean https, final ProgressCallBack callBack) {
        if (HttpUrl.parse(url) == null) {
            failNow(url, callBack);
            return;
        }
        Request request = newRequest(url, tag, headers).get().build();
        // onStart is posted before enqueue. From the main thread it runs right here; from another
        // thread the handler's queue order still keeps it ahead of every later callback.
        post(() -> {
            if (callBack != null) callBack.onStart();
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, callBack, ResultException.createResultException(ResultException.CODE_NETWORK,
                        "网络连接失败，请检查网络", call.request(), null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(call, callBack, httpError(call, response));
                        return;
                    }
                    File dir = new File(destFileDir);
                    // If the directory still cannot be made, opening the file below throws, and
                    // the catch reports a download error.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File target = new File(dir, fileName);
                    ResponseBody body = response.body();
                    // A length of -1 means the server gave none; a null body still creates an
                    // empty target file.
                    long total = body == null ? -1 : body.contentLength();
                    long done = 0;
                    float lastReported = -1f;
                    try (InputStream in = body == null ? null : body.byteStream();
                         OutputStream out = new FileOutputStream(target)) {
                        if (in != null) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                if (total > 0) {
                                    float fraction = done * 1.0f / total;
                                    // Reports on each 1% step and at the last byte. For a
                                    // 1,000,000-byte body that is after the first read, since
                                    // lastReported starts at -1, and then roughly every 10,000
                                    // bytes.
                                    if (fraction - lastReported >= 0.01f || done == total) {
                                        lastReported = fraction;
                                        reportProgress(callBack, fraction, done, total);
                                    }
                                }
                            }
                        }
                    }
                    // Without a known length no step was reported, so a single report of 1.0, with
                    // done as both counts, marks the end.
                    if (total <= 0) {
                        reportProgress(callBack, 1f, done, done);
                    }
                    final String path = target.getAbsolutePath();
                    post(() -> {
                        if (callBack != null && !call.isCanceled()) {
                            callBack.onSuccess(path);
                        }
                        if (callBack != null) callBack.onFinish();
                    });
                } catch (IOException e) {
                    deliverError(call, callBack, ResultException.createResultException(ResultException.CODE_NETWORK,
                            "文件下载失败", call.request(), response, e));
                } finally {
                    // Closing in finally releases the connection whether the copy succeeded,
                    // failed or returned early.
                    response.close();
                }
            }
        });
    }

    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        // Queued and running calls are scanned separately, both on the shared dispatcher. A
        // request made with no tag was tagged with its url, so passing that url string cancels it.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Map<String, String> merged(Map<String, String> params) {
        // LinkedHashMap keeps config params first, in insertion order, and putAll replaces
        // matching keys in place.
        Map<String, String> all = new java.util.LinkedHashMap<>(config.getParams());
        if (params != null) {
            all.putAll(params);
        }
        return all;
    }

    private Request.Builder newRequest(String url, Object tag, Map<String, String> headers) {
        // A null tag falls back to the url, so cancelTag can still reach the call.
        Request.Builder builder = new Request.Builder().url(url).tag(tag == null ? url : tag);
        for (Map.Entry<String, String> e : config.getHeaders().entrySet()) {
            // header replaces any earlier value with the same name, so a caller header overrides a
            // config header of that name.
            builder.header(e.getKey(), e.getValue());
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder;
    }

    private void enqueueString(Request request, final CallBack callBack) {
        post(() -> {
            if (callBack != null) callBack.onStart();
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, callBack, ResultException.createResultException(ResultException.CODE_NETWORK,
                        "网络连接失败，请检查网络", call.request(), null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(call, callBack, httpError(call, response));
                        return;
                    }
                    ResponseBody body = response.body();
                    // The body is read here on OkHttp's thread because the finally block closes
                    // the response before the posted runnable runs.
                    final String text = body == null ? null : body.string();
                    post(() -> {
                        if (callBack != null && !call.isCanceled()) {
                            callBack.onSuccess(text);
                        }
                        if (callBack != null) callBack.onFinish();
                    });
                } catch (IOException e) {
                    deliverError(call, callBack, ResultException.createResultException(ResultException.CODE_NETWORK,
                            "网络连接失败，请检查网络", call.request(), response, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static ResultException httpError(Call call, Response response) {
        // For a non-2xx status, the status code becomes the error code and also appears in the
        // message.
        return ResultException.createResultException(response.code(), "服务器错误(" + response.code() + ")",
                call.request(), response, null);
    }

    private void deliverError(final Call call, final CallBack callBack, final ResultException e) {
        post(() -> {
            if (callBack != null && !call.isCanceled()) {
                callBack.onError(e.getToastCode(), e);
            }
            if (callBack != null) callBack.onFinish();
        });
    }

    private void failNow(String url, final CallBack callBack) {
        // No call exists yet, so both callbacks are sent without a cancel check, and onStart is
        // never sent.
        final ResultException e = new ResultException(ResultException.CODE_NETWORK, "请求地址无效", 0, url, null);
        post(() -> {
            if (callBack != null) {
                callBack.onError(e.getToastCode(), e);
                callBack.onFinish();
            }
        });
    }

    private static void reportProgress(final ProgressCallBack callBack, final float fraction, final long done,
                                       final long total) {
        if (callBack != null) {
            // Posts only when there is a listener, and every report becomes its own main-thread
            // message.
            post(() -> callBack.onProgress(fraction, done, total));
        }
    }

    private static void post(Runnable runnable) {
        // On the main thread the runnable runs at once, so for main-thread callers a callback can
        // arrive before the calling method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Counts the bytes written for an upload and reports the fraction in steps of at least 1%.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressCallBack callBack;

        ProgressRequestBody(RequestBody delegate, ProgressCallBack callBack) {
            this.delegate = delegate;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength may be -1 for a body of unknown size, and then no progress is
            // reported.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;
                // Starts at -1 so the first write is always reported.
                float lastReported = -1f;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after the real sink accepts them, so a write that
                    // throws is never counted.
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        float fraction = written * 1.0f / total;
                        if (fraction - lastReported >= 0.01f || written == total) {
                            lastReported = fraction;
                            reportProgress(callBack, fraction, written, total);
                        }
                    }
                }
            };
            // delegate writes into this buffer, which passes bytes to the counting sink in
            // segments, so progress moves in chunks rather than per byte.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // flush pushes the buffered tail through the counting sink. Without it the last bytes,
            // and the final 100% report, would not reach the request.
            buffered.flush();
        }
    }
}
