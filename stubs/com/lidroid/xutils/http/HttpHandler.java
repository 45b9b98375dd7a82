// Stand-in for xUtils 2 (com.lidroid.xutils, not served): the called members only, carried out with OkHttp 3.
package com.lidroid.xutils.http;

import okhttp3.Call;

/** Handle of a running request. */
public class HttpHandler<T> {
    private volatile Call call;
    private volatile boolean cancelled;

    public void setCall(Call call) {
        this.call = call;
        if (cancelled) {
            call.cancel();
        }
    }

    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
