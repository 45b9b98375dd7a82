package com.lanvifen.http.okgoclient.rx;

import androidx.annotation.NonNull;

import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.http.okgoclient.utils.RxUtils;

import d.e.a.k.a;
import d.e.a.k.b_2;
import d.e.a.k.c_2;
import d.e.a.k.e_2;
import d.e.a.k.f.d_2;

import java.util.Map;

/**
 * Every request method applies the shared config params first and calls checkOkHttpClient last,
 * with the current isHttps flag.
 */
public class RxHttp {
    private static final boolean HTTPS_DEFAULT = false;
    private static RxHttp mInstance;
    protected ConfigManager configManager;
    protected boolean isHttps;

    protected RxHttp() {
        this.configManager = ConfigManager.getInstance();
        this.isHttps = false;
        RxUtils.initErrorHandler();
    }

    /**
     * Created lazily on first call; later calls return the same object.
     */
    public static RxHttp getInstance() {
        if (mInstance == null) {
            mInstance = new RxHttp();
        }
        return mInstance;
    }

    /**
     * The flag covers only the next request, because checkOkHttpClient resets it to false after
     * use. Example: isHttps(true).get(a) followed by get(b) uses true for a and false for b.
     */
    public RxHttp isHttps(boolean flag) {
        this.isHttps = flag;
        return this;
    }

    public void checkOkHttpClient(@NonNull d_2 request) {
        this.configManager.checkOkHttpClient(request, this.isHttps);
        this.isHttps = false;
    }

    public <T> b_2<T> get(String url) {
        d_2 request = d.e.a.a.e(url);
        request.G(url);
        addParams(request);
        checkOkHttpClient(request);
        return (b_2<T>) (b_2) request;
    }

    private void addParams(d_2 request) {
        Map<String, String> params = ConfigManager.getInstance().getConfig().getParams();
        // Null or empty config params are skipped, so the request is left without extra params.
        if (params != null && !params.isEmpty()) {
            request.F(params);
        }
    }

    public <T> c_2<T> head(String url) {
        d_2 request = d.e.a.a.o(url);
        request.G(url);
        addParams(request);
        checkOkHttpClient(request);
        return (c_2<T>) (c_2) request;
    }

    public <T> d.e.a.k.d_2<T> post(String url) {
        d_2 request = d.e.a.a.q(url);
        request.G(url);
        addParams(request);
        checkOkHttpClient(request);
        return (d.e.a.k.d_2<T>) (d.e.a.k.d_2) request;
    }

    public <T> e_2<T> put(String url) {
        d_2 request = d.e.a.a.r(url);
        request.G(url);
        addParams(request);
        checkOkHttpClient(request);
        return (e_2<T>) (e_2) request;
    }

    public <T> a<T> delete(String url) {
        d_2 request = d.e.a.a.d(url);
        request.G(url);
        addParams(request);
        checkOkHttpClient(request);
        return (a<T>) ((a) request);
    }
}
