/*
 * Plays audio through one reused MediaPlayer and reports progress to the caller through
 * PlayCallback. It can play either a window of a clip (a start position plus a length) or a whole
 * recording. Network paths play from the cached file in AppDirs.soundDir when it exists; otherwise
 * they play from the LAN-rewritten URL and fire onFallback. For a window, onPrepared seeks and
 * posts checkRunnable about 600 ms before the window ends. That runnable starts a thread that
 * polls the position and stops the player at startPos + keepTime. stop() sets isStop, so pending
 * prepared, completion and watcher callbacks do nothing, and destroy() releases the player for
 * good.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.lanvifen.wisdomclassstu.constants.AppDirs;
import com.lanvifen.wisdomclassstu.plugins.course.LanManager;

public class MediaPlayUtils {
    /**
     * Set to null by destroy and replaced with a new instance by resetPlayer, so every method
     * reads the field fresh instead of keeping its own copy.
     */
    public MediaPlayer mediaPlayer;
    private Handler handler;
    /**
     * True from the moment onPrepared starts a window until completion, the watcher's stop or
     * destroy; the watcher thread loops only while it is true.
     */
    private boolean playing;
    /**
     * startPos and keepTime are stored only in onPrepared when startPos >= 0. The watcher treats
     * their sum as the window end: 2000 and 3000 stop playback at 5000 ms.
     */
    private int startPos;
    private int keepTime;
    private PlayCallback callback;
    /**
     * The watcher thread keeps looping only while it is still the thread held here, so play()
     * nulling this field ends an older watcher at its next check.
     */
    private Thread playThread;
    /**
     * Set by stop() and cleared at the start of play and playRecord; the prepared and completion
     * listeners and the watcher loop all return early when it is true.
     */
    private boolean isStop;

    /**
     * onStart receives keepTime from play but the resolved media length from playRecord.
     * onFallback fires only when a network path has no cached file. onStop fires at completion or
     * at the end of a window.
     */
    public interface PlayCallback {
        void onStart(int mediaLength);

        void onStop();

        void onFallback();
    }

    /**
     * With a null context the constructor returns at once, leaving handler and mediaPlayer null;
     * later play calls then throw inside their own try and only print. The context is not used
     * further. A failed MediaPlayer construction is retried once.
     */
    public MediaPlayUtils(Handler handler, Context context) {
        if (context == null) {
            return;
        }
        try {
            this.handler = handler;
            try {
                mediaPlayer = new MediaPlayer();
            } catch (Exception ex) {
                mediaPlayer = new MediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used by stop() when stopping throws. It releases the broken player and leaves a fresh idle
     * one, which carries no listeners until the next play or playRecord sets them.
     */
    private void resetPlayer() {
        mediaPlayer.release();
        mediaPlayer = null;
        mediaPlayer = new MediaPlayer();
    }


    /**
     * Clears all pending handler work so no watcher starts later, then stops and releases the
     * player. After this, mediaPlayer is null and any further call ends in a caught exception.
     */
    public void destroy() {
        AppLog.logError("MediaPlayUtils", "destory--------------------->");
        try {
            playing = false;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.removeCallbacks(checkRunnable);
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
     * 播放指定区间的音频
     *
     * @param path      音频地址,分本地和网络
     * @param startPos  开始播放的位置
     * @param keepTime  播放的长度
     * @param callback  播放状态回调
     */
    public void play(String path, final int startPos, final int keepTime, final PlayCallback callback) {
        AppLog.logError("MediaPlayUtils", "play------------------------>path:" + path + "  ----start:" + startPos
                + "  =====keep:" + keepTime);
        try {
            // Clears isStop so the new listeners act, and drops any queued checkRunnable so a
            // window from an earlier clip cannot start a watcher on this one.
            isStop = false;
            this.callback = callback;
            if (handler != null) {
                handler.removeCallbacks(checkRunnable);
            }
            // An already running watcher sees it is no longer playThread and ends at its next 50
            // ms check.
            playThread = null;
            // reset() returns the player to the idle state from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            // 网络地址时先查本地缓存
            if (path.contains("http")) {
                //当前文件名
                String filename = HwVoiceCache.getShortFileName(path);
                AppLog.logError("MediaPlayUtils", "voiceName============================>" + filename);
                // 当本地有文件时
                if (HwVoiceCache.isCachedFileExists(filename)) {
                    AppLog.logError("MediaPlayUtils", "本地--true-->" + HwVoiceCache.isCachedFileExists(filename));
                    mediaPlayer.setDataSource(AppDirs.soundDir + filename);
                } else {
                    // 本地没文件时
                    AppLog.logError("MediaPlayUtils", "网络--false-->" + HwVoiceCache.isCachedFileExists(path));
                    // onFallback fires synchronously here, before preparation even starts, so the
                    // caller learns about the streaming fallback before onStart.
                    mediaPlayer.setDataSource(LanManager
                            .rewriteIfLan(path));
                    if (this.callback != null) {
                        this.callback.onFallback();
                    }
                }
            } else {
                AppLog.logError("MediaPlayUtils", "play3333333333-------------------------->" + path);
                // Non-http paths are taken as file names relative to AppDirs.soundDir, unlike
                // playRecord, which uses them unchanged.
                mediaPlayer.setDataSource(AppDirs.soundDir + path);
            }
            // prepareAsync returns at once and the listeners below run when preparation finishes;
            // an exception from setDataSource or prepareAsync goes to the final catch and no
            // callback fires.
            mediaPlayer.prepareAsync();
            // 准备完成回调
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    AppLog.logError("MediaPlayUtils", "setOnPreparedListener----isStop>" + isStop);
                    // A stop() between prepareAsync and this point means the clip never starts and
                    // no onStart is sent.
                    if (isStop) {
                        return;
                    }
                    // A negative startPos skips the seek and leaves the stored startPos and
                    // keepTime from an earlier call unchanged.
                    if (startPos >= 0) {
                        MediaPlayUtils.this.mediaPlayer.seekTo(startPos);
                        MediaPlayUtils.this.keepTime = keepTime;
                        MediaPlayUtils.this.startPos = startPos;
                    }
                    // With keepTime 3000, checkRunnable runs 2400 ms after start and the watcher
                    // takes over the last stretch. A keepTime of 0 or less posts nothing, so the
                    // clip plays to its natural end and onStop comes from the completion listener.
                    if (keepTime > 0) {
                        handler.postDelayed(checkRunnable, keepTime - 600);
                    }
                    playing = true;
                    MediaPlayUtils.this.mediaPlayer.start();
                    if (MediaPlayUtils.this.callback != null) {
                        // Reports the window length, not the file duration.
                        MediaPlayUtils.this.callback.onStart(keepTime);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isStop) {
                        return;
                    }
                    // playing is cleared only when a callback is set, since it is inside this
                    // branch.
                    if (MediaPlayUtils.this.callback != null) {
                        playing = false;
                        MediaPlayUtils.this.callback.onStop();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("MediaPlayUtils", "setOnPreparedListener---Exception->" + e.toString());
        }
    }

    /**
     * Runs on the handler's thread. It starts a watcher only if the player is still playing; if
     * playback has already ended or stopped, no watcher runs and no window onStop is sent.
     */
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                while (playing && playThread == this) {
                                    AppLog.logError("MediaPlayUtils", "playThread----isStop>" + isStop);
                                    if (isStop) {
                                        break;
                                    }
                                    // Example: startPos 2000 and keepTime 3000. The loop sleeps in
                                    // 50 ms steps while the position is below 5000, so the stop
                                    // lands at most about 50 ms after the window ends.
                                    if (mediaPlayer.getCurrentPosition() < startPos + keepTime) {
                                        try {
                                            Thread.sleep(50);

                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        // stop() and onStop run on this watcher thread, not on the
                                        // handler's thread.
                                        mediaPlayer.stop();
                                        MediaPlayUtils.this.callback.onStop();
                                        playing = false;
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                AppLog.logError("MediaPlayUtils", "playThread Exception------------>" + ex.toString());
                            }
                        }
                    };
                    playThread.start();
                }
            } catch (Exception ex) {
                AppLog.logError("MediaPlayUtils", "Exception------------>" + ex.toString());
            }
        }
    };

    /**
     * 播放录音
     *
     * @param path     音频地址
     * @param duration 语音时长
     * @param callback 回调
     */
    public void playRecord(final String path, final String duration, final PlayCallback callback) {
        try {
            //获取音频总时长
            final int parsedDuration = HwTextUtils.parseIntOrDefault(duration, 1500);
            isStop = false;
            this.callback = callback;
            mediaPlayer.reset();
            // 网络地址时先查本地缓存
            if (path.contains("http")) {
                // toVoiceName delegates to HwVoiceCache.getShortFileName, so the cache lookup uses
                // the same file name as play().
                final String filename = StringUtils.toVoiceName(path);
                // 本地有缓存
                if (HwVoiceCache.isCachedFileExists(filename)) {
                    AppLog.logError("play", "本地--true-->" + HwVoiceCache.isCachedFileExists(filename));
                    mediaPlayer.setDataSource(AppDirs.soundDir + filename);
                } else { // 本地没缓存
                    // 直接播放网络地址
                    AppLog.logError("play", "网络--true-->" + HwVoiceCache.isCachedFileExists(path));
                    mediaPlayer.setDataSource(LanManager
                            .rewriteIfLan(path));

                    Log.e("lanvifen_LAN", "play audio url = " + LanManager
                            .rewriteIfLan(path));

                    if (this.callback != null) {
                        this.callback.onFallback();
                    }
                }
            } else {
                AppLog.logError("play", "playyzsRecord：path-->" + path);
                // Non-http paths are passed to setDataSource exactly as given, so they must be
                // complete paths.
                mediaPlayer.setDataSource(path);
            }
            mediaPlayer.prepareAsync();
            // 加载成功回调
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (isStop) {
                        return;
                    }
                    if (MediaPlayUtils.this.callback != null) {
                        int duration = MediaPlayUtils.this.mediaPlayer.getDuration();
                        AppLog.logError("play", "playyzsRecord：mediaPlayer.getDuration()-->" + duration);
                        int mediaLength;
                        // getDuration returns -1 when the length is unknown. In that case, with
                        // duration "4200", onStart receives the parsed value, 4200.
                        if (duration <= 0) {
                            mediaLength = parsedDuration;
                        } else {
                            mediaLength = duration;
                        }
                        // onStart fires before start(), so the caller is told the length before
                        // audio begins.
                        MediaPlayUtils.this.callback.onStart(mediaLength);
                    }
                    MediaPlayUtils.this.mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Unlike the completion listener in play, this one does not check isStop.
                    if (MediaPlayUtils.this.callback != null) {
                        MediaPlayUtils.this.callback.onStop();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only a setDataSource failure is reported to the caller, as onStop; any other
            // exception is only printed.
            if (e.getMessage() != null && e.getMessage().contains("setDataSource failed")) {
                if (MediaPlayUtils.this.callback != null) {
                    MediaPlayUtils.this.callback.onStop();
                }
            }
        }
    }


    /**
     * Stops only if the player is playing; if stopping throws, the player is replaced. isStop is
     * set even when nothing was playing, so a clip still preparing will not start, and a watcher
     * exits through its isStop check.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ex) {
                resetPlayer();
            }
            isStop = true;
            if (handler != null) {
                handler.removeCallbacks(checkRunnable);
            }
        }
    }

}
