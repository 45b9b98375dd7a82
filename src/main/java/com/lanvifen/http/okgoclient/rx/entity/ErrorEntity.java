package com.lanvifen.http.okgoclient.rx.entity;

/**
 * The "data" of a failed envelope: intend (error code) and error_msg.
 */
public class ErrorEntity {
    public int intend;
    public String error_msg;
}
