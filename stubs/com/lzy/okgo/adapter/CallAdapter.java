// Stand-in for OkGo 3 (com.lzy.okgo, not served): the called members only, carried out with OkHttp 3.
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

/** Turns a request into the form the caller runs it in (e.g. an Observable). */
public interface CallAdapter<T, R> {
    R adapt(Request<T, ?> request);
}
