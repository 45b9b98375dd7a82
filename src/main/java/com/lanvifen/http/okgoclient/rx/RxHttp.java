/*
 * Builds OkGo GET, HEAD, POST, PUT and DELETE requests through one shared instance. Each builder
 * tags the request with its URL and adds the common params from the ConfigManager config. It then
 * lets ConfigManager check the client using the current isHttps flag. The flag is reset after
 * every request, so isHttps(true) covers only the next builder call.
 */
package com.lanvifen.http.okgoclient.rx;

import androidx.annotation.NonNull;

import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.http.okgoclient.utils.RxUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

public class RxHttp {
    private static final boolean HTTPS_DEFAULT = false;
    /**
     * Created lazily on the first getInstance; RxHttps keeps its own separate instance.
     */
    private static RxHttp mInstance;
    protected ConfigManager configManager;
    protected boolean isHttps;

    protected RxHttp() {
        this.configManager = ConfigManager.getInstance();
        this.isHttps = false;
        RxUtils.initErrorHandler();
    }

    public static RxHttp getInstance() {
        if (mInstance == null) {
            mInstance = new RxHttp();
        }
        return mInstance;
    }

    /**
     * One-shot switch: in RxHttp.getInstance().isHttps(true).get(url) it applies to that get, and
     * the request after it is back to false.
     */
    public RxHttp isHttps(boolean flag) {
        this.isHttps = flag;
        return this;
    }

    public void checkOkHttpClient(@NonNull Request request) {
        this.configManager.checkOkHttpClient(request, this.isHttps);
        // Resetting here keeps the flag from carrying over into the next request built on the
        // shared instance.
        this.isHttps = false;
    }

    public <T> GetRequest<T> get(String url) {
        Request request = OkGo.get(url);
        // The tag is the URL itself, so cancelling by tag needs that exact URL string.
        request.tag(url);
        addParams(request);
        checkOkHttpClient(request);
        // The cast through the raw GetRequest hands the caller the generic T it asked for.
        return (GetRequest<T>) (GetRequest) request;
    }

    private void addParams(Request request) {
        Map<String, String> params = ConfigManager.getInstance().getConfig().getParams();
        // Null or empty config params leave the request unchanged.
        if (params != null && !params.isEmpty()) {
            request.params(params);
        }
    }

    public <T> HeadRequest<T> head(String url) {
        Request request = OkGo.head(url);
        request.tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return (HeadRequest<T>) (HeadRequest) request;
    }

    public <T> PostRequest<T> post(String url) {
        Request request = OkGo.post(url);
        request.tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return (PostRequest<T>) (PostRequest) request;
    }

    public <T> PutRequest<T> put(String url) {
        Request request = OkGo.put(url);
        request.tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return (PutRequest<T>) (PutRequest) request;
    }

    public <T> DeleteRequest<T> delete(String url) {
        Request request = OkGo.delete(url);
        request.tag(url);
        addParams(request);
        checkOkHttpClient(request);
        return (DeleteRequest<T>) ((DeleteRequest) request);
    }
}
