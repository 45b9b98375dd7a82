/*
 * Base of the per-request parameter objects that ChivoxEngine serializes to JSON for
 * AIEngine.aiengine_start. It carries the user id and a wav audio description taken from the
 * recorder's channel count and frequency at two bytes per sample. It also holds an optional VAD
 * flag.
 */
package com.lanvifen.engine.chivox;

public class ChivoxDataBase {
    public ChivoxAppData app;
    public ChivoxAudioData audio;
    public Vad vad;

    public String coreProvideType = "cloud";

    public ChivoxDataBase(String userId) {
        this.app = new ChivoxAppData(userId);
        this.audio = new ChivoxAudioData("wav",
                ChivoxRecorder.CHANNELS,
                2 /* byte per sample */,
                ChivoxRecorder.FREQUENCY);
    }

    /**
     * ChivoxEngine calls this on every request after construction, so the VAD flag follows whether
     * a model was loaded; a null path clears any earlier value.
     */
    public void setVadPath(String vadBinPath) {
        if (null != vadBinPath) {
            this.vad = new Vad();
        } else {
            this.vad = null;
        }
    }

    private class Vad {
        private int vadEnable = 1;   // 开启vad
    }

}
