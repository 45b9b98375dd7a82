/*
 * Skips audio. Both play hooks call startSilentPlay with false, which stops any active player and
 * sets the callback's enabled state to false. Score events cancel the pending callback, and
 * completion and stop messages are handled as in ProgressPlaybackController.
 */
package com.lanvifen.wisdomclassstu.hw.control;

import android.app.Activity;

import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;

public class SilentPlaybackController extends PlaybackController {


    public SilentPlaybackController(Activity activity, int pageCode, MediaUtils sessionHelper) {
        super(activity, pageCode, sessionHelper);
    }

    @Override
    public void onCircleBarPlay(PlayerCircleProgressBar progressBar, String audioUrl, int startPos, int keepTime, boolean tag, PlaybackCallback callback) {
        // The bar, URL, position, duration and tag are not used here.
        startSilentPlay(false, callback);
    }

    @Override
    public void onBarPlay(PlayerProgressBar progressBar, String audioUrl, int startPos, int keepTime, boolean tag, PlaybackCallback callback) {
        startSilentPlay(false, callback);

    }

    @Override
    public void onBarEvent(int score, boolean isFirstScore, PlayerProgressBar progressBar, String recordPath, int duration, PlaybackCallback callback) {
        finishCallback(callback);
    }

    @Override
    protected void onPlayCompleted(boolean event) {
        // The event flag is not used; the result passed on is always false.
        notifyCallbackResult(false);
    }

    @Override
    protected void onPlayStopped(boolean event) {
        if (callbackRef == null) {
            return;
        }

        if (available) {
            // callbackRef is cleared before onComplete, so the stop is reported once.
            PlaybackCallback cb = callbackRef.get();
            this.callbackRef = null;
            cb.onComplete();
        }
    }
}
