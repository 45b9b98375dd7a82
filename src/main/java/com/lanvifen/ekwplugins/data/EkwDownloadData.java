package com.lanvifen.ekwplugins.data;

import java.util.List;

/**
 * Progress of fetchLocalAudioSrc sent to the page: percent done, the local paths when all are done, and
 * whether the batch failed.
 */
public class EkwDownloadData {
    public int loadingProgress;
    public List<String> localAudioSrcArr;
    public boolean loadingFailed;

    public void reset() {
        loadingProgress = 0;
        localAudioSrcArr = null;
        loadingFailed = false;
    }

    /** The page's request: the audio addresses to fetch and the callback for progress. */
    public static class Request {
        public String callBack;
        public List<String> oriAudioSrcArr;
    }
}
