// Stand-in for xUtils 2 (com.lidroid.xutils, not served): the called members only, carried out with OkHttp 3.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
