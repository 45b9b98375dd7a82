/*
 * Success depends only on status being 0; data is whatever the parser filled in and may be null.
 */
package com.lanvifen.http.okgoclient.rx.entity;

/**
 * The server's envelope {"status":0,"data":...}.
 */
public class HttpResult<T> {
    public int status;
    public T data;

    public boolean isSuccess() {
        return status == 0;
    }
}
