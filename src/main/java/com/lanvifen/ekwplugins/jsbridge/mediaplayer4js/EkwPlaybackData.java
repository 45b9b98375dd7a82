package com.lanvifen.ekwplugins.jsbridge.mediaplayer4js;

/**
 * Requests of the playAudio event.
 */
public class EkwPlaybackData {
    /**
     * run "play" plays src (else pauses it); seekTime in ms; newPlayer = a player of its own even when src
     * already has one; pauseOthers = pause every other player; needDetails = report progress while playing;
     * loop = play again at the end; playLocalFile = play the downloaded copy of src when there is one.
     */
    public static class EkwPlayData {
        public String callBack;
        public String run;
        public String src;
        public double seekTime;
        public boolean newPlayer;
        public boolean pauseOthers;
        public boolean needDetails;
        public boolean loop;
        public boolean playLocalFile;
    }
}
