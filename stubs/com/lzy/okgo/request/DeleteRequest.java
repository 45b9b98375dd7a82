// Stand-in for OkGo 3 (com.lzy.okgo, not served): the called members only, carried out with OkHttp 3.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
