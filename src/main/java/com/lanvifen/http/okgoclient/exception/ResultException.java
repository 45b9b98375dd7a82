package com.lanvifen.http.okgoclient.exception;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A failed request: toastCode/toastMessage are what the user is shown, httpCode is the HTTP status
 * (0 when no answer came), jsCode the code handed on to H5 pages, requestUrl the address asked.
 */
public class ResultException extends Exception {
    public static final int CODE_NETWORK = -1;
    public static final int CODE_PARSE = 3000;

    private int toastCode;
    private String toastMessage;
    private int httpCode;
    private int jsCode;
    private String requestUrl;

    public ResultException(int toastCode, String toastMessage, int httpCode, String requestUrl, Throwable cause) {
        super(toastMessage, cause);
        this.toastCode = toastCode;
        this.toastMessage = toastMessage;
        this.httpCode = httpCode;
        this.jsCode = toastCode;
        this.requestUrl = requestUrl;
    }

    /**
     * Wraps any throwable: a ResultException is copied, an IOException is a network failure, other
     * throwables keep their own message.
     */
    public ResultException(Throwable throwable) {
        super(throwable == null ? null : throwable.getMessage(), throwable);
        if (throwable instanceof ResultException) {
            ResultException other = (ResultException) throwable;
            toastCode = other.toastCode;
            toastMessage = other.toastMessage;
            httpCode = other.httpCode;
            jsCode = other.jsCode;
            requestUrl = other.requestUrl;
        } else if (throwable == null || throwable instanceof IOException) {
            toastCode = CODE_NETWORK;
            toastMessage = "网络连接失败，请检查网络";
            jsCode = CODE_NETWORK;
        } else {
            toastCode = CODE_PARSE;
            toastMessage = throwable.getMessage() != null ? throwable.getMessage() : "未知错误";
            jsCode = CODE_PARSE;
        }
    }

    public static ResultException createResultException(int code, String message, Request request, Response response,
                                                        Throwable throwable) {
        int httpCode = response != null ? response.code() : 0;
        String url = request != null ? request.url().toString() : null;
        return new ResultException(code, message, httpCode, url, throwable);
    }

    public int getToastCode() {
        return toastCode;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    /**
     * The message with its code, as shown in a toast: "message(code)".
     */
    public String getToast() {
        return toastMessage + "(" + toastCode + ")";
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getJsCode() {
        return jsCode;
    }

    public String getRequestUrl() {
        return requestUrl;
    }
}
