// Stand-in for OkGo 3 (com.lzy.okgo, not served): the called members only, carried out with OkHttp 3.
package com.lzy.okgo.convert;

/** Turns the OkHttp answer into the request's result type. */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
