// Stand-in for xUtils 2 (com.lidroid.xutils, not served): the called members only, carried out with OkHttp 3.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Sends requests and downloads files; callbacks come on the main thread. A failed request is tried again
 * up to the retry count.
 */
public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Starts at 0, so a failed request is not retried unless configRequestRetryCount is called;
     * xUtils 2 starts with 3 retries.
     */
    private int retryCount;
    private long cacheExpiry;
    private int threadPoolSize = 3;
    private SSLSocketFactory sslSocketFactory;
    private OkHttpClient client;

    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public HttpUtils configSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
        client = null;
        return this;
    }

    /** How long answers may be cached; kept for the callers, no cache is held. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        threadPoolSize = Math.max(1, size);
        if (client != null) {
            client.dispatcher().setMaxRequests(threadPoolSize);
        }
        return this;
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (sslSocketFactory != null && sslSocketFactory.getTrustManager() != null) {
                builder.sslSocketFactory(sslSocketFactory.getSocketFactory(), sslSocketFactory.getTrustManager());
            }
            client = builder.build();
            client.dispatcher().setMaxRequests(threadPoolSize);
        }
        return client;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<>();
        callBack.setRequestUrl(url);
        final Request request;
        try {
            request = buildRequest(method, url, params, callBack);
        } catch (IOException | IllegalArgumentException e) {
            main(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
            return handler;
        }
        main(callBack::onStart);
        // No onLoading calls are made while a request body is sent in this stub; xUtils 2 reports
        // upload progress through onLoading with isUploading set to true.
        enqueueText(request, handler, callBack, retryCount);
        return handler;
    }

    /** send with the caller's online flag; the request goes out the same way. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, boolean isOnline,
                                   RequestCallBack<T> callBack) {
        return send(method, url, params, callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> void enqueueText(final Request request, final HttpHandler<T> handler, final RequestCallBack<T> callBack,
                                 final int retriesLeft) {
        Call call = client().newCall(request);
        handler.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler.isCancelled()) {
                    return;
                }
                if (retriesLeft > 0) {
                    enqueueText(request, handler, callBack, retriesLeft - 1);
                    return;
                }
                main(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody body = response.body();
                    final String text = body == null ? "" : body.string();
                    final int code = response.code();
                    if (handler.isCancelled()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        main(() -> callBack.onSuccess(new ResponseInfo<>((T) text, code)));
                    } else {
                        main(() -> callBack.onFailure(new HttpException(code, text), text));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * GET url into target. With autoResume an existing part of target is kept and the rest asked for with a
     * Range header. autoRename is accepted and the file keeps the name target gives it.
     */
    public HttpHandler<File> download(String url, final String target, boolean autoResume, boolean autoRename,
                                      final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<>();
        callBack.setRequestUrl(url);
        final File file = new File(target);
        final long existing = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        main(callBack::onStart);
        Call call = client().newCall(builder.build());
        handler.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!handler.isCancelled()) {
                    main(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        final int code = response.code();
                        main(() -> callBack.onFailure(new HttpException(code, response.message()), response.message()));
                        return;
                    }
                    boolean append = existing > 0 && response.code() == 206;
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    ResponseBody body = response.body();
                    long length = body == null ? -1 : body.contentLength();
                    final long total = length < 0 ? -1 : length + (append ? existing : 0);
                    long current = append ? existing : 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buf = new byte[8192];
                        int n;
                        long lastReport = 0;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            // Download progress goes out at most once every 100 ms here, whatever
                            // rate the callback was given; xUtils 2 paces these calls by the rate
                            // set on the RequestCallBack.
                            if (now - lastReport > 100) {
                                lastReport = now;
                                final long c = current;
                                main(() -> callBack.onLoading(total < 0 ? c : total, c, false));
                            }
                        }
                    }
                    final long done = current;
                    main(() -> {
                        callBack.onLoading(total < 0 ? done : total, done, false);
                        callBack.onSuccess(new ResponseInfo<>(file, response.code()));
                    });
                } catch (IOException e) {
                    if (!handler.isCancelled()) {
                        main(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
                    }
                } finally {
                    response.close();
                }
            }
        });
        return handler;
    }

    private Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params,
                                 final RequestCallBack<?> callBack) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getQueryParams().entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (method == HttpRequest.HttpMethod.GET || method == HttpRequest.HttpMethod.HEAD) {
            return builder.method(method.name(), null).build();
        }
        RequestBody body;
        HttpEntity entity = params == null ? null : params.getBodyEntity();
        if (entity != null) {
            String type = entity.getContentType() == null ? null : entity.getContentType().getValue();
            try (InputStream in = entity.getContent()) {
                body = RequestBody.create(type == null ? null : MediaType.parse(type), Okio.buffer(Okio.source(in)).readByteArray());
            }
        } else if (params != null && !params.getFileParams().isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                if (e.getValue() != null) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                    if (e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            body = form.build();
        }
        return builder.method(method.name(), body).build();
    }

    private static void main(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
