/*
 * Plays homework audio, runs the pause, exit, hint and countdown dialogs around it, and reports
 * outcomes through a PlaybackCallback. playWithCircleBar, playWithBottomBar and
 * playWithProgressBar run only while the controller is available and no callback is pending. Each
 * stores its callback weakly in callbackRef, and a result, stop, cancel, timeout or release clears
 * it, so new play calls are ignored until then. startPlayback pauses by saving elapsedSeconds,
 * marking the controller unavailable and opening the pause dialog, and tryResume restores the
 * timer and stops the players. The exit view opens a finish or back confirmation: confirm finishes
 * the activity and calls release, while cancel or dismiss posts message 30062, which can end the
 * pending callback with onTimeout. Subclasses decide what the abstract play and event hooks do.
 */
package com.lanvifen.wisdomclassstu.hw.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.config.EngineConstants;
import com.lanvifen.wisdomclassstu.homework.parse.MediaPlayUtils;
import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils;
import com.lanvifen.wisdomclassstu.migrate.customview.BaseDialog;
import com.lanvifen.wisdomclassstu.migrate.customview.CountdownDialog;
import com.lanvifen.wisdomclassstu.migrate.customview.PausePlayDialog;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.util.CommonUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class PlaybackController implements DialogInterface.OnDismissListener {
    /**
     * circleProgressBar is set by playWithCircleBar, progressBar by playWithProgressBar and
     * altProgressBar by playWithBottomBar; startPlayback finishes the countdowns of the last two.
     */
    protected PlayerCircleProgressBar circleProgressBar;
    protected PlayerProgressBar progressBar;
    protected PlayerProgressBar altProgressBar;

    protected Activity activity;
    protected int pageCode;
    /**
     * When false, the play methods, completion and stop handling and result delivery do nothing;
     * startPlayback and the confirm paths clear it, and tryResume and onDismiss set it again.
     */
    protected boolean available = true;
    protected MediaUtils sessionHelper;
    private BaseDialog waitDialog;
    /**
     * Callback of the playback in progress. While it is non-null, the play methods and
     * startSilentPlay return early, so one callback is pending at a time.
     */
    protected WeakReference<PlaybackCallback> callbackRef = null;
    /**
     * Callback for the back-key hint flow. The first handleBackKey call sets it, and onDismiss
     * clears it so the next call can store a new one.
     */
    private WeakReference<PlaybackCallback> dialogCallbackRef = null;

    private Handler uiHandler;
    /**
     * Only chooses which message showBackDialog shows.
     */
    private boolean historyMode;
    private CommonAlertDialog messageDialog;
    private PausePlayDialog exitDialog;
    private CountdownDialog loadingDialog;
    protected MediaPlayer mediaPlayer;
    /**
     * Set by startPlayback. tryResume and message 30062 act only when more than 1000 ms have
     * passed since this time.
     */
    private long lastPauseTime;

    /**
     * Set when the pause dialog's exit view is tapped. The cancel listeners and dismissListener
     * each check and clear it, so at most one 30062 message is posted per exit.
     */
    private boolean exitRequested;

    protected MediaPlayUtils audioController;

    /**
     * Holds the controller weakly, so queued messages do not keep it alive; a message that arrives
     * after the controller is gone is dropped.
     */
    static class PlaybackHandler extends Handler {
        WeakReference<PlaybackController> activityRef;

        public PlaybackHandler(PlaybackController ctrl) {
            activityRef = new WeakReference<>(ctrl);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackController ctrl = activityRef.get();
            if (ctrl == null)
                return;

            switch (msg.what) {
                // msg.obj must be a Boolean. While paused the completion is dropped, and
                // callbackRef stays set.
                case 121:
                    if (!ctrl.available)
                        return;
                    ctrl.onPlayCompleted((Boolean) msg.obj);
                    break;

                case 123:
                    // The session is stopped before the availability check, so it stops even while
                    // paused; only the onPlayStopped step is skipped.
                    ctrl.sessionHelper.stopPlayback();
                    if (!ctrl.available) {
                        return;
                    }

                    ctrl.onPlayStopped((Boolean) msg.obj);
                    break;

                case 30062:
                    // Times a timeout against the pause. Paused at t=5000, a message at t=5800
                    // does nothing, and one at t=6200 calls onTimeout. callbackRef is cleared
                    // before the call, so the timeout is reported once.
                    long elapsedTime = System.currentTimeMillis() - ctrl.lastPauseTime;
                    if (elapsedTime > 1000) {
                        WeakReference<PlaybackCallback> ref = ctrl.callbackRef;
                        if (ref != null) {
                            PlaybackCallback callback = ref.get();
                            ctrl.callbackRef = null;
                            if (callback != null) {
                                callback.onTimeout();
                            }
                        }
                    }
                    break;
            }
        }
    }

    public PlaybackController(Activity activity, int pageCode, MediaUtils sessionHelper) {
        this.activity = activity;
        this.pageCode = pageCode;
        this.sessionHelper = sessionHelper;
        // PlaybackHandler uses the no-argument Handler constructor, which binds it to the Looper
        // of the constructing thread, so the controller must be created on a thread that has one.
        this.uiHandler = new PlaybackHandler(this);
    }

    /**
     * Sets exitRequested before dismissing the pause dialog, so the next dialog's cancel or
     * dismiss can post 30062. Page codes 112, 115 and 125 get the finish dialog; every other code
     * gets the back dialog.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.hw_pause_exit_tv ){
                exitRequested = true;
                exitDialog.dismiss();
                switch (pageCode) {
                    case 112:
                    case 115:
                    case 125:
                        showFinishDialog();
                        break;

                    default:
                        showBackDialog();
                        break;
                }
            }
        }

    };

    public void setAudioController(MediaPlayUtils audio) {
        this.audioController = audio;
    }

    /**
     * Shared by the finish and back dialogs. It posts 30062 only when the cancel listener has not
     * already cleared exitRequested, so one exit gives one message.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (exitRequested) {
                exitRequested = false;
                Message msg = new Message();
                msg.what = 30062;
                uiHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.available = true;
        this.dialogCallbackRef = null;
    }


    public boolean isAvailable() {
        return available;
    }

    /**
     * The first callback is kept until the hint dialog is dismissed; later calls reuse it. When
     * first is false, only KEYCODE_BACK opens the hint dialog and every other key code does nothing.
     */
    public void handleBackKey(boolean first, int keyCode, boolean isTimeEnough, PlaybackCallback callback) {
        if (dialogCallbackRef == null) {
            dialogCallbackRef = new WeakReference<>(callback);
        }
        if (first) {
            updateCallbackText();
        }
        else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showHintDialog();
            }
        }
    }

    /**
     * Creates a new pause dialog on each call and keeps it in exitDialog, which tryResume and
     * release dismiss later.
     */
    private void showExitDialog() {
        exitDialog = new PausePlayDialog(activity, uiHandler, exitClickListener);
        exitDialog.hideExitButton();
        exitDialog.show();
    }

    /**
     * Confirm dismisses the dialog, marks the controller unavailable and pushes the current count
     * to the back-key callback.
     */
    private void showHintDialog() {
        CommonAlertDialog hintDialog = new CommonAlertDialog(activity);
        hintDialog.setOnDismissListener(this);
        hintDialog.setConfirmListener(new Function2<CommonAlertDialog, View, Unit>() {
            @Override
            public Unit invoke(CommonAlertDialog dialog, View view) {
                dialog.dismiss();
                available = false;
                updateCallbackText();

                return Unit.INSTANCE;
            }
        });

        hintDialog.setMessage(activity.getString(R.string.wisdom_class_sub_hint));
        hintDialog.show();
    }

    /**
     * Clears the timer flag and destroys one player: audioController when it is set, otherwise
     * sessionHelper.
     */
    private void resetPlayback() {
        EngineConstants.timerCounting = false;
        if (audioController != null) {
            audioController.destroy();
        } else {
            sessionHelper.destroy();
        }
    }

    /**
     * Clamps elapsedSeconds to 10000 and writes the clamp back, so the stored value changes too. For
     * example, 12500 becomes "10000".
     */
    private String getCappedText() {
        if (EngineConstants.elapsedSeconds > 10000) {
            EngineConstants.elapsedSeconds = 10000;
        }
        return String.valueOf(EngineConstants.elapsedSeconds);
    }

    /**
     * Sends the capped count to the back-key callback, sending "1" when the parsed count is 0.
     * elapsedSeconds 0 gives "1", 42 gives "42" and 12500 gives "10000". getCappedText runs twice,
     * but the first call has already written the clamp back.
     */
    private void updateCallbackText() {
        if (dialogCallbackRef != null) {
            PlaybackCallback callback = dialogCallbackRef.get();

            if (callback != null) {
                int count = CommonUtilsKt.parseIntOrDefault(getCappedText(), 0);
                if (count == 0) {
                    callback.setCountText("1");
                } else {
                    callback.setCountText(getCappedText());
                }
            }
        }
    }

    /**
     * Confirm closes the dialog, makes the controller unavailable, finishes the activity and calls
     * release. Cancel clears exitRequested before dismissing, so dismissListener does not post a
     * second 30062. Any exception while building or showing the dialog is swallowed.
     */
    public void showFinishDialog() {
        try {
            messageDialog = new CommonAlertDialog(activity);
            messageDialog.setConfirmListener(new Function2<CommonAlertDialog, View, Unit>() {
                @Override
                public Unit invoke(CommonAlertDialog dialog, View view) {
                    messageDialog.dismiss();
                    available = false;
                    activity.finish();
                    release();
                    return Unit.INSTANCE;
                }
            });
            messageDialog.setCancelListener(new Function2<CommonAlertDialog, View, Unit>() {
                @Override
                public Unit invoke(CommonAlertDialog dialog, View view) {
                    if (exitRequested) {
                        exitRequested = false;
                        Message msg = new Message();
                        msg.what = 30062;
                        uiHandler.sendMessage(msg);
                    }
                    messageDialog.dismiss();
                    return Unit.INSTANCE;
                }
            });

            messageDialog.setOnDismissListener(dismissListener);
            messageDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses a countdown dialog that is still showing, then shows a new one, in its end state,
     * that gets the caller's handler.
     */
    public void showLoadingDialog(Handler handler) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = new CountdownDialog(handler, activity);
        loadingDialog.showEndState(true);
        loadingDialog.show();
    }

    /**
     * Uses the same confirm and cancel flow as showFinishDialog, but with a message: the
     * cache-back hint, or the history exit text when historyMode is set.
     */
    public void showBackDialog() {
        try {
            String waitStr = activity.getString(R.string.hw_cache_back_hint);
            if (historyMode) {
                waitStr = activity.getString(R.string.hw_histroy_exercise_exit);
            }

            messageDialog = new CommonAlertDialog(activity);
            messageDialog.setMessage(waitStr);
            messageDialog.setCancelListener(new Function2<CommonAlertDialog, View, Unit>() {
                @Override
                public Unit invoke(CommonAlertDialog dialog, View view) {
                    if (exitRequested) {
                        exitRequested = false;
                        Message msg = new Message();
                        msg.what = 30062;
                        uiHandler.sendMessage(msg);
                    }
                    messageDialog.dismiss();
                    return Unit.INSTANCE;
                }
            });
            messageDialog.setConfirmListener(new Function2<CommonAlertDialog, View, Unit>() {
                @Override
                public Unit invoke(CommonAlertDialog dialog, View view) {
                    available = false;
                    messageDialog.dismiss();
                    activity.finish();
                    release();
                    return Unit.INSTANCE;
                }
            });

            messageDialog.setOnDismissListener(dismissListener);
            messageDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * startPlayback and tryResume stop playback through this method; by default it only releases
     * mediaPlayer.
     */
    protected void stopPlayer() {
        releaseMediaPlayer();
    }

    /**
     * Nulls the field after release, so a second call does nothing. MediaPlayer.stop throws
     * IllegalStateException in some states, and such exceptions are swallowed here.
     */
    protected void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * playOriginal and playBeforeRecord route here.
     */
    public abstract void onCircleBarPlay(
            PlayerCircleProgressBar progressBar,
            String audioUrl,
            int startPos,
            int keepTime,
            boolean tag,
            PlaybackCallback callback);

    public abstract void onBarPlay(
            PlayerProgressBar progressBar,
            String audioUrl,
            int startPos,
            int keepTime,
            boolean tag,
            PlaybackCallback callback);

    /**
     * showRecordResult routes here with the score and the recording.
     */
    public abstract void onBarEvent(
            int score,
            boolean isFirstScore,
            PlayerProgressBar progressBar,
            String recordPath,
            int duration,
            PlaybackCallback callback);

    /**
     * PlaybackHandler calls these for messages 121 and 123, with msg.obj as the flag.
     * onPlayStopped is also posted when circle-bar playback stops while the controller is
     * available.
     */
    protected abstract void onPlayCompleted(boolean event);

    protected abstract void onPlayStopped(boolean event);

    /**
     * Clears the pending callback so a new play can start. Only the callback passed in gets
     * onCancelled, and only while the controller is available.
     */
    protected void finishCallback(PlaybackCallback callback) {
        callbackRef = null;
        if (callback != null && available) {
            callback.onCancelled();
        }
    }

    /**
     * Does nothing and returns false within 1000 ms of startPlayback. After that it closes the
     * pause dialog, restores elapsedSeconds from the elapsedAtPause that startPlayback saved, and stops
     * all playback. exitDialog is dereferenced, so startPlayback must have run first.
     */
    public boolean tryResume() {
        if (System.currentTimeMillis() - lastPauseTime > 1000L) {
            exitDialog.dismiss();
            available = true;
            EngineConstants.elapsedSeconds = EngineConstants.elapsedAtPause;
            stopPlayer();
            // However the pause left it, the timer is counting again after a resume.
            if (!EngineConstants.timerCounting) {
                EngineConstants.timerCounting = true;
            }
            // Stops the player in use: audioController when set, otherwise sessionHelper, and only
            // if it is playing.
            if (audioController != null) {
                audioController.stop();
            } else if (sessionHelper.isPlaying()) {
                sessionHelper.stopIfPlaying();
            }
            if(waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            return true;
        }

        return false;
    }

    /**
     * Tears down the player, every dialog, the timer flag and the pending callback, then removes
     * queued handler messages so no completion, stop or timeout runs afterwards. An exception
     * skips the remaining steps without notice.
     */
    public void release() {
        try {
            releaseMediaPlayer();
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            resetPlayback();
            if(callbackRef != null) {
                callbackRef = null;
            }

            if (uiHandler != null)
                uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while available. It marks the controller unavailable, saves elapsedSeconds into
     * elapsedAtPause for tryResume, stops the player and progress countdowns, then opens the pause
     * dialog.
     */
    public void startPlayback(PlaybackCallback cb) {
        try {
            if (available) {
                lastPauseTime = System.currentTimeMillis();
                available = false;
                EngineConstants.elapsedAtPause = EngineConstants.elapsedSeconds;
                EngineConstants.timerCounting = false;
                stopPlayer();

                if (progressBar != null) {
                    progressBar.finishCountdown();
                }
                if (altProgressBar != null) {
                    altProgressBar.finishCountdown();
                }

                // A callback that is already pending takes precedence over cb, so the interrupted
                // playback's own callback gets onPause.
                if (callbackRef == null)
                    callbackRef = new WeakReference<>(cb);

                PlaybackCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onPause();
                }
                else {
                    // When no live callback exists, both players are stopped directly.
                    sessionHelper.stopIfPlaying();
                    sessionHelper.stopPlayback();
                    audioController.stop();
                }

                showExitDialog();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Plays through audioController, which setAudioController must have set. onFallback shows the
     * bar's loading state, and onStart shows the idle icon with the media length as progress.
     */
    public void playWithCircleBar(
            PlayerCircleProgressBar progressBar,
            String audioUrl,
            int startPos,
            int keepTime,
            boolean tag,
            PlaybackCallback callback) {
        if (!available) {
            return;
        }

        if (callbackRef != null) {
            return;
        }

        callbackRef = new WeakReference<>(callback);
        circleProgressBar = progressBar;
        audioController.play(audioUrl, startPos, keepTime, new MediaPlayUtils.PlayCallback() {
            @Override
            public void onFallback() {
                circleProgressBar.showLoading();
            }

            @Override
            public void onStart(int mediaLength) {
                circleProgressBar.showIdleIcon();
                circleProgressBar.setPlayProgress(mediaLength);
            }

            @Override
            public void onStop() {
                // The bar reset is posted to uiHandler and happens even while paused.
                // onPlayStopped is posted only if the controller is still available when onStop
                // runs.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        circleProgressBar.reset();
                    }
                });
                if (!available)
                    return;

                uiHandler.post(() -> onPlayStopped(tag));
            }
        });
    }

    /**
     * Plays a recorded file through sessionHelper. A non-null bar is shown and given uiHandler,
     * duration and tag; with a null bar, only playback starts.
     */
    public void playWithBottomBar(
            PlayerProgressBar progressBar,
            String voicePath,
            int duration,
            boolean tag,
            PlaybackCallback playbackCallback) {
        if (!available) {
            return;
        }

        if (callbackRef != null) {
            return;
        }

        callbackRef = new WeakReference<>(playbackCallback);
        altProgressBar = progressBar;
        sessionHelper.playRecord(voicePath);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setCallback(uiHandler, duration, tag);
        }
    }

    /**
     * Plays audioUrl through sessionHelper from startPos for keepTime. A non-null bar is shown and
     * runs a countdown on uiHandler for the same keepTime.
     */
    public void playWithProgressBar(
            PlayerProgressBar progressBar,
            String audioUrl,
            int startPos,
            int keepTime,
            boolean tag,
            PlaybackCallback playbackCallback) {
        if (!available) {
            return;
        }

        if (callbackRef != null) {
            return;
        }
        callbackRef = new WeakReference<>(playbackCallback);
        this.progressBar = progressBar;

        sessionHelper.play(audioUrl, startPos, keepTime);
        if (progressBar == null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        progressBar.startCountdown(uiHandler, keepTime, tag);
    }

    /**
     * Clears callbackRef before delivering, so the result is reported once. It goes out only if
     * the callback is still alive and the controller available; a result that arrives during a
     * pause is dropped.
     */
    protected void notifyCallbackResult(boolean flag) {
        if (callbackRef == null) {
            return;
        }
        PlaybackCallback cb = callbackRef.get();
        this.callbackRef = null;
        if (cb != null && available){
            cb.onResult(flag);
        }
    }

    /**
     * Plays nothing. The callback is stored and cleared at once, so nothing stays pending. While
     * available, this stops the active player (audioController, or sessionHelper with its hint
     * turned off) and passes flag to setEnabledState; while unavailable, it does nothing further.
     */
    public void startSilentPlay(boolean flag, PlaybackCallback callback) {
        if (callbackRef != null) {
            return;
        }
        callbackRef = new WeakReference<>(callback);

        PlaybackCallback cb = callbackRef.get();
        this.callbackRef = null;

        if (cb != null && available) {
            if (audioController != null) {
                audioController.stop();
            } else {
                sessionHelper.setShowHint(false);
                sessionHelper.forceStop();
            }
            cb.setEnabledState(flag);
        }
    }

    // The forms the screens call for the members above.
    public void pauseHw(PlaybackCallback cb) { startPlayback(cb); }
    public void pause(PlaybackCallback cb) { startPlayback(cb); }
    public boolean continueHw() { return tryResume(); }
    public void finishHw(boolean first, int keyCode, boolean isTimeEnough, PlaybackCallback callback) {
        handleBackKey(first, keyCode, isTimeEnough, callback);
    }
    public void playOriginal(PlayerCircleProgressBar bar, String url, int startPos, int keepTime, boolean tag,
            PlaybackCallback callback) {
        onCircleBarPlay(bar, url, startPos, keepTime, tag, callback);
    }
    public void playBeforeRecord(PlayerCircleProgressBar bar, String url, int startPos, int keepTime, boolean tag,
            PlaybackCallback callback) {
        onCircleBarPlay(bar, url, startPos, keepTime, tag, callback);
    }
    public void playRecord(PlayerProgressBar bar, String path, int duration, boolean tag, PlaybackCallback callback) {
        playWithBottomBar(bar, path, duration, tag, callback);
    }
    public void showRecordResult(int score, boolean isFirstScore, PlayerProgressBar bar, String recordPath, int duration,
            PlaybackCallback callback) {
        onBarEvent(score, isFirstScore, bar, recordPath, duration, callback);
    }
    public void startCountDown(Handler handler) { showLoadingDialog(handler); }
    public void stop() { release(); }
    public void setMediaPlayUtils(MediaPlayUtils audio) { setAudioController(audio); }
}
