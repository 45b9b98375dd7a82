/*
 * Holds the HTTP client's settings, built once through Builder: timeouts in milliseconds, plus the
 * params and headers that OkGoWrapper adds to every request. The defaults are 15 s to connect and
 * 30 s each to read and to write.
 */
package com.lanvifen.http.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the HTTP client: timeouts in milliseconds, and params/headers added to every request.
 */
public class Config {
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    private Config(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        // The maps are the builder's own, not copies, so anything added to the same builder after
        // build also shows up in this Config.
        params = builder.params;
        headers = builder.headers;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private long connectTimeout = 15000;
        private long readTimeout = 30000;
        private long writeTimeout = 30000;
        private final Map<String, String> params = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();

        public Builder connectTimeout(long ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder readTimeout(long ms) {
            readTimeout = ms;
            return this;
        }

        public Builder writeTimeout(long ms) {
            writeTimeout = ms;
            return this;
        }

        /**
         * A repeated key replaces the earlier value; keys and values are stored as given, nulls
         * included.
         */
        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * Can be called more than once; every Config built from this builder shares its maps.
         */
        public Config build() {
            return new Config(this);
        }
    }
}
