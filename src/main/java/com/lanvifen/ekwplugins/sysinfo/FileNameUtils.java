/*
 * Turns a URL into a short name built from its last path segment, or its last two segments, capped
 * at 32 characters.
 */
package com.lanvifen.ekwplugins.sysinfo;

public class FileNameUtils {

    /**
     * 取url的最后一段作为文件名，过短时拼上前一段，最长保留32个字符
     */
    public static String shortenPath(String url) {
        if ("".equals(url) || url == null) {
            return "";
        }
        String[] path = url.split("/");
        if (path.length <= 1) {
            return url;
        }
        String shorter = path[path.length - 1];
        // For a path ending in /page/12, the last segment "12" has at most three characters, so
        // the result becomes "page_12".
        if (shorter == null || shorter.length() <= 3) {
            shorter = path[path.length - 2] + "_" + path[path.length - 1];
        }
        int len = shorter.length();
        if (len > 32) {
            shorter = shorter.substring(len - 32);
        }
        return shorter;
    }
}
