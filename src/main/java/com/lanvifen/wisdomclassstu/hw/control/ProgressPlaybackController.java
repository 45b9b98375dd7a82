/*
 * Plays audio for real. The circle-bar and progress-bar hooks hand off to the base controller's
 * players, a score event cancels the pending callback, and completion reports onResult(false). A
 * stop reports onComplete to the stored callback only while the controller is available.
 */
package com.lanvifen.wisdomclassstu.hw.control;

import android.app.Activity;

import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;

public class ProgressPlaybackController extends PlaybackController {
    public ProgressPlaybackController(Activity activity, int pageCode, MediaUtils sessionHelper) {
        super(activity, pageCode, sessionHelper);
    }

    @Override
    public void onBarEvent(int score, boolean isFirstScore, PlayerProgressBar progressBar, String recordPath, int duration, PlaybackCallback callback) {
        finishCallback(callback);
    }

    @Override
    public void onCircleBarPlay(PlayerCircleProgressBar progressBar, String audioUrl, int startPos, int keepTime, boolean tag, PlaybackCallback callback) {
        playWithCircleBar(progressBar, audioUrl, startPos, keepTime,tag, callback);
    }

    @Override
    public void onBarPlay(PlayerProgressBar progressBar, String audioUrl, int startPos, int keepTime, boolean tag, PlaybackCallback callback) {
        playWithProgressBar(progressBar, audioUrl, startPos, keepTime,  tag,callback);
    }

    @Override
    protected void onPlayCompleted(boolean event) {
        // The event flag is not used; the result passed on is always false.
        notifyCallbackResult(false);
    }

    @Override
    protected void onPlayStopped(boolean event) {
        // Nothing pending means the stop was already handled or released. While unavailable, the
        // callback stays stored, so new play calls keep returning early until something clears it.
        if (callbackRef == null) {
            return;
        }

        if (available) {
            PlaybackCallback cb = callbackRef.get();
            this.callbackRef = null;
            cb.onComplete();
        }
    }
}
