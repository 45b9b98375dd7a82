// Stand-in for xUtils 2 (com.lidroid.xutils, not served): the called members only, carried out with OkHttp 3.
package com.lidroid.xutils.http;

/** The result of a request (the body text, or the downloaded file) and its status. */
public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
