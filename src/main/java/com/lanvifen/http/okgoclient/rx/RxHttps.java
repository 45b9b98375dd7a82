/*
 * Offers the same request builders as RxHttp, but the HTTPS flag defaults to true and returns to
 * true after every request, so isHttps(false) affects only the next one.
 */
package com.lanvifen.http.okgoclient.rx;

import androidx.annotation.NonNull;

import com.lzy.okgo.request.base.Request;

public class RxHttps extends RxHttp {
    private static final boolean HTTPS_DEFAULT = true;
    private static RxHttps mInstance;

    protected RxHttps() {
        // Runs after the super constructor, which set the flag to false.
        this.isHttps = true;
    }

    public static RxHttps getInstance() {
        if (mInstance == null) {
            mInstance = new RxHttps();
        }
        return mInstance;
    }

    @Override
    public void checkOkHttpClient(@NonNull Request request) {
        this.configManager.checkOkHttpClient(request, this.isHttps);
        this.isHttps = true;
    }
}
