/*
 * Builds the configuration that ChivoxEngine serializes to JSON and passes to
 * AIEngine.aiengine_new during initialization. It carries the key pair and the provision file
 * path, plus a cloud section fixed to the server and timeout constants of ChivoxEngine. A VAD
 * section is added only when a model path is given.
 */
package com.lanvifen.engine.chivox;

public class ChivoxConfigData {
    private String appKey;
    private String secretKey;
    private String provision;
    private Cloud cloud;
    private Vad vad;
    private class Cloud {
        public String server;
        public int serverTimeout;

        public Cloud(String server, int serverTimeout) {
            this.server = server;
            this.serverTimeout = serverTimeout;
        }
    }

    private class Vad {
        public String res;
        public int enable;
        public int speechLowSeek;
        public int sampleRate;
        public int strip;

        /**
         * Every value except the model path is fixed here, and sampleRate is 16000 whatever
         * ChivoxRecorder.FREQUENCY holds.
         */
        public Vad(String res) {
            enable = 1;
            this.res = res;
            speechLowSeek = 300;
            sampleRate = 16000;
            strip = 0;
        }
    }

    public ChivoxConfigData(String appKey, String secretKey, String provision, String vadBinPath) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.provision = provision;
        this.cloud = new Cloud(ChivoxEngine.CHIVOX_SERVER, ChivoxEngine.CHIVOX_SERVER_TIMEOUT);
        // With a null path vad stays null, so the configuration has no VAD section; ChivoxEngine
        // passes null when VAD was not requested or its model file could not be copied.
        if (null != vadBinPath) {
            this.vad = new Vad(vadBinPath);
        }
    }
}
