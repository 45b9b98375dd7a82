/*
 * Rewrites URLs so they point at a given host. rewriteJsonUrls finds a "url" or "src" member in a
 * JSON object and routes it through resolveUrlWithParams, which swaps the scheme and host and can
 * append query parameters. isValidUrl only checks that a string is longer than six characters, and
 * it is used here to vet the new host.
 */
package com.lanvifen.ekwplugins.sysinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtils {

    private static List<String> hosts = new ArrayList<>();

    /**
     * 验证url是否为有效的url
     */
    public static boolean isValidUrl(String url) {
        return url != null && url.length() > 6;
    }

    /**
     * 把url相关的地址都重定义
     */
    public static String rewriteJsonUrls(String data, String host, Map<String, String> params) {
        try {
            JSONObject json = new JSONObject(data);
            boolean isSrc = false;
            //没有url字段时取src字段，src需要拼接参数
            String url;
            // "url" wins when both keys exist, and only a "src" value gets the extra params.
            // Values not starting with http, and data that fails to parse, come back unchanged.
            if (json.has("url")) {
                url = json.optString("url");
            } else if (json.has("src")) {
                isSrc = true;
                url = json.optString("src");
            } else {
                url = null;
            }
            if (url != null && url.startsWith("http")) {
                if (isSrc) {
                    json.put("src", resolveUrlWithParams(url, host, params));
                } else {
                    json.put("url", resolveUrl(url, host));
                }
                return json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    //把url中的host替换为新host
    public static String resolveUrl(String url, String newHost) {
        return resolveUrlWithParams(url, newHost, null);
    }

    public static String resolveUrlWithParams(String url, String newHost, Map<String, String> params) {
        if (url == null || "".equals(url)) {
            return "";
        }
        if (url.startsWith("http") && isValidUrl(newHost)) {
            // The URL is left as it is when it already contains the new host or contains
            // "192.168." anywhere.
            if (!url.contains(newHost) && !url.contains("192.168.")) {
                int start = url.indexOf("://") + 3;
                int end = url.indexOf("/", start);
                if (end < 0) {
                    return url;
                }
                url = String.format("http://%s%s", newHost, url.substring(end));
                //拼接额外参数
                if (params != null && params.size() > 0) {
                    StringBuilder builder = new StringBuilder(url);
                    boolean isFirst;
                    // A query is started with ? when none exists and continued with & otherwise;
                    // for example, /a/b?x=1 with params {k=v} ends in ?x=1&k=v. Keys and values
                    // are appended without encoding, in the map's iteration order.
                    if (!url.contains("?")) {
                        isFirst = true;
                        builder.append("?");
                    } else {
                        isFirst = false;
                    }
                    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (!isFirst) {
                            builder.append("&");
                        }
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(entry.getValue());
                        isFirst = false;
                    }
                    url = builder.toString();
                }
            }
        }
        return url;
    }
}
