package com.lanvifen.http.okgoclient;

import com.lanvifen.http.common.Config;
import com.lanvifen.http.common.HttpProxy;

/**
 * Hands the Config of the current HttpProxy client to the Rx request builders.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return HttpProxy.getInstance().getClient().getConfig();
    }

    /**
     * Points the request at the OkHttpClient of the current HttpProxy client.
     */
    public void checkOkHttpClient(com.lzy.okgo.request.base.Request<?, ?> request, boolean https) {
        request.client(HttpProxy.getInstance().getClient().getOkHttpClient());
    }
}
