/*
 * Passes lifecycle events from a LifecycleOwner to one HttpRequest, calling its onDestroy when the
 * owner is destroyed and ignoring every other event.
 */
package com.lanvifen.wisdomclassstu.plugins.network;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * 类HttpRequest_LifecycleAdapter的实现描述：自动生成方法 接收生命周期监听类
 */
public class HttpRequest_LifecycleAdapter implements GeneratedAdapter {

    final HttpRequest request;

    HttpRequest_LifecycleAdapter(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is given, it must approve the call, so the request is not destroyed
            // twice during one dispatch.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                request.onDestroy();
            }
        }
    }
}
