package com.lanvifen.ekwplugins.http;

import java.util.Map;

/**
 * A request a page asks the app to send for it (netProxy/proxy): url, type "GET" (anything else is POST),
 * the params, and the page callbacks for success and failure.
 */
public class EkwProxyRequest {
    public String url;
    public String type;
    public Map<String, String> data;
    public String success;
    public String fail;
}
