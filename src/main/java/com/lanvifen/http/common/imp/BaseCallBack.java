package com.lanvifen.http.common.imp;

import com.lanvifen.http.common.interfaces.CallBack;

/**
 * CallBack with empty bodies, so a caller overrides only what it needs.
 */
public class BaseCallBack implements CallBack {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onCacheSuccess(String result) {
    }

    @Override
    public void onError(int code, Throwable throwable) {
    }

    @Override
    public void onFinish() {
    }
}
