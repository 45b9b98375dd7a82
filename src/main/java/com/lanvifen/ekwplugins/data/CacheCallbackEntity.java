package com.lanvifen.ekwplugins.data;

/**
 * Result of a cache save or remove sent to the page: status 1 = done, 0 = not done, and a message.
 */
public class CacheCallbackEntity {
    public int status;
    public String msg;

    public CacheCallbackEntity(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
