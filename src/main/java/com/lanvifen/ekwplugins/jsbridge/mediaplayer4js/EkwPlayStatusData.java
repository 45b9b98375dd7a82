package com.lanvifen.ekwplugins.jsbridge.mediaplayer4js;

/**
 * Answer to playStatus: the audio, whether it is playing, its length in ms.
 */
public class EkwPlayStatusData {
    public String src;
    public boolean playing;
    public int duration;

    public EkwPlayStatusData(String src, boolean playing, int duration) {
        this.src = src;
        this.playing = playing;
        this.duration = duration;
    }

    /** The playStatus request: the audio and the callback. */
    public static class EkwPlayStatusReq {
        public String src;
        public String callBack;
    }
}
