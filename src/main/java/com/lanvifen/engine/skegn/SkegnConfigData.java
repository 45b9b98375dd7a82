/*
 * Holds engine configuration shaped for Gson. Credentials, provision and the native value are kept
 * as given. A cloud block with a fixed server and a timeout of 20 is always built, and a VAD block
 * with seek 300 is added only when VAD is requested.
 */
package com.lanvifen.engine.skegn;

import com.google.gson.annotations.SerializedName;

public class SkegnConfigData {
    public SkegnConfigData(String appKey, String secretKey, String provision, String aDefault, boolean isVadOpen) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.provision = provision;
        this._native = aDefault;
        this.cloud = new Cloud("wss://api.17kouyu.com:8443", 20);
        // When VAD is off, vad stays null, and Gson drops null fields by default, so no vad key is
        // written.
        if(isVadOpen){
            vad = new Vad(300);
        }
    }

    private class Vad {
        public int enable;
        public int seek;
        public Vad(int seek) {
            this.enable = 1;
            this.seek = seek;
        }
    }

    private class Cloud {
        /**
         * Gson still writes this private field, because it reads fields by reflection.
         */
        private int enable;
        public String server;
        public int serverTimeout;
        public Cloud(String server, int serverTimeout) {
            this.enable = 1;
            this.server = server;
            this.serverTimeout = serverTimeout;
        }
    }
    private Vad vad;
    private Cloud cloud;
    private String provision;
    private String secretKey;
    private String appKey;
    /**
     * native is a Java keyword, so the field is named _native and mapped back to the key "native".
     */
    @SerializedName(value = "native")
    private String _native;
}
