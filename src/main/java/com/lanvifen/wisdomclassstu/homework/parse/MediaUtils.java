/*
 * Plays audio with one MediaPlayer and reports state to the caller's Handler as message codes
 * instead of callbacks. play() plays a window of a clip. After preparing, it posts stopWatcher 600
 * ms before the window end; stopWatcher starts a thread that stops the player at startPos +
 * keepTime and sends 567. playRecord() plays a whole recording: it sends 118 with the duration
 * when prepared and 665 on completion, while the stop methods send 116. Playback errors go to the
 * listener set in the constructor, which may show a toast, sends 118 with arg1 10 in record mode,
 * and always sends 20019. isPlaying is the shared flag that ends a watcher thread.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.constants.AppDirs;
import com.lanvifen.wisdomclassstu.plugins.course.LanManager;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;

public class MediaUtils {
    /**
     * Used only to show the error toast.
     */
    private Context context;
    private Handler handler;
    /**
     * Set by playRecord and cleared by play, so only errors while in record mode also send
     * message 118 with arg1 10.
     */
    private boolean recordMode = false;
    public MediaPlayer mediaPlayer;
    private int startPos;
    private int keepTime;
    private boolean isPaused = false;
    private boolean isPrepared = false;
    /**
     * Volatile because the watcher thread reads it. play, stopPlayback and destroy clear it, and
     * the watcher loop ends at its next check.
     */
    private volatile boolean isPlaying;
    private ProgressBar progressBar;
    private TextView durationText;
    private TextView positionText;
    /**
     * Defaults to true; setShowHint(false) silences the failure toast but not the handler
     * messages.
     */
    private boolean showHint = true;
    private Thread playThread;

    /**
     * A null context leaves handler, context and mediaPlayer null, so later calls end in caught
     * exceptions. The error listener is attached to the player created here.
     */
    public MediaUtils(Handler handler, Context context) {
        AppLog.logError("MediaUtils", "init=====================================");
        if (context == null) {
            return;
        }
        try {
            this.handler = handler;
            this.context = context;
            try {
                mediaPlayer = new MediaPlayer();
            } catch (Exception e) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AppLog.logError("MediaUtils", "playyzsRecord：setOnErrorListener---------------->");
                    try {
                        if (showHint) {
                            AppLog.logError("MediaUtils", "mIshint——>" + showHint);
                            ContextUtilsKt.showToast(MediaUtils.this.context, "音频获取失败");
                        }
                        if (recordMode) {
                            Message msg = Message.obtain();
                            msg.what = 118;
                            msg.arg1 = 10;
                            MediaUtils.this.handler.sendMessage(msg);
                        }
                        MediaUtils.this.handler.sendEmptyMessage(20019);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning false from onError makes MediaPlayer also call the completion
                    // listener, so a failure during playRecord is followed by message 665.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when stop() throws; it leaves a new idle player in place of the failed one.
     */
    private void resetPlayer() {
        mediaPlayer.release();
        mediaPlayer = null;
        mediaPlayer = new MediaPlayer();
    }


    /**
     * removeCallbacksAndMessages(null) also drops every message still queued for the handler, not
     * just the two runnables.
     */
    public void destroy() {
        AppLog.logError("MediaUtils", "destory=====================================");
        try {
            isPlaying = false;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(progressUpdater);
                handler.removeCallbacks(stopWatcher);
            }

            if (mediaPlayer != null) {
                // stop() throws on an idle or unprepared player, which would skip release()
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (playThread != null) {
                playThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false for a null player and for any exception from querying one.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    public void play(String path, final int startPos, final int keepTime) {
        AppLog.logError("MediaUtils", "play=====================================");
        AppLog.logError("MediaUtils", "play------------------------>path:" + path + "  ----start:" + startPos + "  =====keep:" + keepTime);
        try {
            // Leaves record mode, so errors during this clip send only 20019.
            recordMode = false;
            // Cleared before anything else, so a watcher left from an earlier clip exits rather
            // than stopping this one.
            isPlaying = false;
            handler.removeCallbacks(stopWatcher);
            mediaPlayer.reset();
            if (path.contains("http")) {
                final String filename = HwVoiceCache.getShortFileName(path);
                AppLog.logError("MediaUtils", "voiceName============================>" + filename);
                if (HwVoiceCache.isCachedFileExists(filename)) {
                    AppLog.logError("MediaUtils", "本地--true-->" + HwVoiceCache.isCachedFileExists(filename));
                    mediaPlayer.setDataSource(AppDirs.soundDir + filename);
                } else {
                    AppLog.logError("MediaUtils", "本地--false-->" + HwVoiceCache.isCachedFileExists(path));
                    mediaPlayer.setDataSource(LanManager
                            .rewriteIfLan(path));
                }
            } else {
                AppLog.logError("MediaUtils", "play3333333333-------------------------->" + path);
                // Non-http paths are relative to AppDirs.soundDir here, while playRecord uses them
                // unchanged.
                mediaPlayer.setDataSource(AppDirs.soundDir + path);
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The seek is asynchronous, so the position logged next may still show the old
                    // value.
                    if (startPos >= 0) {
                        MediaUtils.this.mediaPlayer.seekTo(startPos);
                        MediaUtils.this.keepTime = keepTime;
                        MediaUtils.this.startPos = startPos;
                        AppLog.logDebug("MediaUtils", "start=============>" + startPos + " current=" + MediaUtils.this.mediaPlayer.getCurrentPosition());
                    }
                    if (keepTime > 0) {
                        AppLog.logDebug("MediaUtils", "start postdelay=============>" + keepTime);
                        // keepTime 3000 posts the watcher 2400 ms after start; a keepTime of 0 or
                        // less plays to the end with no window stop and no 567.
                        handler.postDelayed(stopWatcher, keepTime - 600);
                    }
                    // Set before start() so that a watcher posted above keeps looping.
                    isPlaying = true;
                    MediaUtils.this.mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler's thread and starts a polling thread only if the player is still playing
     * at that moment.
     */
    Runnable stopWatcher = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            AppLog.logError("MediaUtils", "playThread---------0-------------->");
                            try {
                            while (isPlaying) {
                                int currentPosi = mediaPlayer.getCurrentPosition();
                                AppLog.logError("MediaUtils", "playThread---------1-----------currentPosi-->" + currentPosi);
                                // Example: startPos 1000 and keepTime 2000. The loop polls every
                                // 50 ms until the position reaches 3000, then stops the player and
                                // sends 567 from this background thread.
                                if (currentPosi < startPos + keepTime) {
                                    try {
                                        Thread.sleep(50);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mediaPlayer.stop();
                                    isPlaying = false;
                                    handler.sendEmptyMessage(567);
                                    AppLog.logError("MediaUtils", "playThread---------stop---------------->");
                                    break;
                                }
                            }
                            } catch (Exception ex) {
                                AppLog.logError("MediaUtils", ex.toString());
                            }
                        }
                    };
                    playThread.start();
                }
            } catch (Exception ex) {
                AppLog.logError("MediaUtils", "=====================================26==>" + ex.toString());
                AppLog.logError("MediaUtils", ex.toString());
            }
        }
    };

    /**
     * 播放同时 修改进度条的progress
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                AppLog.logError("MediaUtils", "mediaPlayer--------------------------->" + mediaPlayer);
                AppLog.logError("MediaUtils", "pb--------------------------->" + progressBar);
                if (mediaPlayer != null && progressBar != null) {
                    progressBar.setMax(mediaPlayer.getDuration());
                    durationText.setText(TimeFormatter.formatDuration(mediaPlayer.getDuration()));
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                    positionText.setText(TimeFormatter.formatDuration(mediaPlayer.getCurrentPosition()));
                    AppLog.logError("MediaUtils", "MediaUtils.mediaPlayer.getDuration()==================play========================>" + mediaPlayer.getDuration());
                    handler.postDelayed(progressUpdater, 100);
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * 停止播放并通知
     */
    public void stopPlayback() {
        isPlaying = false;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ex) {
                resetPlayer();
            }
            handler.removeCallbacks(stopWatcher);
            handler.sendEmptyMessage(116);
        }
        if (playThread != null) {
            playThread = null;
        }
    }

    /**
     * 播放录音
     *
     * @param path 音频地址
     */
    public void playRecord(String path) {
        try {
            // Stays true until the next play call; see the error listener.
            recordMode = true;
            mediaPlayer.reset();
            if (path.contains("http")) {
                final String filename = StringUtils.toVoiceName(path);
                if (HwVoiceCache.isCachedFileExists(filename)) {
                    AppLog.logError("MediaUtils", "本地--true-->" + HwVoiceCache.isCachedFileExists(filename));
                    mediaPlayer.setDataSource(AppDirs.soundDir + filename);
                } else {
                    AppLog.logError("MediaUtils", "网络--true-->" + HwVoiceCache.isCachedFileExists(path));
                    mediaPlayer.setDataSource(LanManager
                            .rewriteIfLan(path));
                }
            } else {
                AppLog.logError("MediaUtils", "playyzsRecord：path-->" + path);
                // Non-http paths are used unchanged, so they must be full paths.
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // arg1 carries getDuration in milliseconds, which is -1 when the length is
                    // unknown.
                    MediaUtils.this.mediaPlayer.start();
                    Message msg = Message.obtain();
                    msg.what = 118;
                    msg.arg1 = MediaUtils.this.mediaPlayer.getDuration();
                    handler.sendMessage(msg);
                    AppLog.logError("MediaUtils", "playyzsRecord：setOnPreparedListener---------------->");
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.sendEmptyMessage(665);
                    AppLog.logError("MediaUtils", "playyzsRecord：setOnCompletionListener---------------->");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A setDataSource failure sends the same 118 / arg1 10 message as the error listener,
            // so the handler sees one signal for both kinds of failure.
            if (e.getMessage() != null && e.getMessage().contains("setDataSource failed")) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.arg1 = 10;
                handler.sendMessage(msg);
            }
            AppLog.logError("MediaUtils", "playyzsRecord：Exception-->" + e.toString());
        }
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    /**
     * Like stopPlayback but leaves isPlaying, stopWatcher and playThread alone, so a running
     * watcher keeps polling; it still sends 116.
     */
    public void stopIfPlaying() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ex) {
                resetPlayer();
            }
            handler.sendEmptyMessage(116);
        }
    }

    /**
     * Calls stop() even when idle; the IllegalStateException that raises is caught and the player
     * is replaced, and 116 is sent either way.
     */
    public void forceStop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception ex) {
                resetPlayer();
            }
            handler.sendEmptyMessage(116);
        }
    }



    // The forms the screens call: every stop stops the playback (and notifies), release destroys,
    // play(path) plays the student's own recording.
    public void stop() { stopPlayback(); }
    public void stopOriginal() { stopPlayback(); }
    public void stopOriginalPlay() { stopPlayback(); }
    public void stopFollowPlay() { stopPlayback(); }
    public void stopRecordPlay() { stopPlayback(); }
    public void stopPlay() { stopPlayback(); }
    /**
     * A full stop rather than a pause: the next play or playRecord resets the player and starts
     * over.
     */
    public void pause() { stopPlayback(); }
    public void release() { destroy(); }
    /**
     * Goes to playRecord, so it switches on record mode and the 118/665 messages.
     */
    public void play(String path) { playRecord(path); }
    public void stopRecording() { stopPlayback(); }
    /**
     * Does not reset the player; it only stops if playing and sends 116.
     */
    public void reset() { stopIfPlaying(); }
}
