package com.lanvifen.ekwplugins.data;

/**
 * A page's request to store (setLocalCache) or remove (clearLocalCache) a cached value: cache type, key,
 * value, whether an existing value may be replaced (cover), whether it goes to disk (persistent), and the
 * callback that gets the result.
 */
public class EkwH5CacheReqData {
    public String type;
    public String key;
    public String value;
    public boolean cover;
    public boolean persistent;
    public String callBack;

    /** getLocalCache: type, key and the callback that gets the value. */
    public static class GetDataReq {
        public String type;
        public String key;
        public String callBack;
    }
}
