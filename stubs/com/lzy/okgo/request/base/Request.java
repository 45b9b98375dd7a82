// Stand-in for OkGo 3 (com.lzy.okgo, not served): the called members only, carried out with OkHttp 3.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.convert.Converter;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * One request: method, url, tag, params (query for GET/HEAD/DELETE, form body for POST/PUT), the converter
 * of its answer and the OkHttpClient it runs on.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final String method;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Converter<T> converter;
    protected OkHttpClient client;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params, boolean... isReplace) {
        // isReplace is ignored and a repeated key always overwrites its value here, whereas in
        // OkGo passing false keeps both values for that key.
        if (params != null) {
            this.params.putAll(params);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public String getUrl() {
        return url;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** A new OkHttp call for this request. */
    public Call getRawCall() {
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        // Only POST and PUT get a form body here; OkGo 3 also treats DELETE as a body request and
        // sends its params in the body, not the query.
        if ("POST".equals(method) || "PUT".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            RequestBody body = form.build();
            builder.url(url).method(method, body);
        } else {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    u.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            builder.url(u.build()).method(method, null);
        }
        return c.newCall(builder.build());
    }
}
