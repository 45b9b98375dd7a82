// Stand-in for xUtils 2 (com.lidroid.xutils, not served): the called members only, carried out with OkHttp 3.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Query parameters, body parameters, files and an optional raw body of a request. */
public class RequestParams {
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private HttpEntity bodyEntity;

    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
