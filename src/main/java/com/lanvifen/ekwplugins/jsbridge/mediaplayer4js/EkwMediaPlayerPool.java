/*
 * Plays audio for web pages through a list of Player wrappers, each owning one MediaPlayer, the
 * src it plays and the page callback that gets status JSON through mWeb.send. play finds or
 * creates a player, prepares it asynchronously and then starts it. Completion and error listeners
 * report the outcome and may drop the player. Every successful prepare stores the length in
 * mDurations, which getDurationAsync answers from. pause() and resume() are meant to be called as
 * a pair around the page going to the background, and release() frees every player.
 */
package com.lanvifen.ekwplugins.jsbridge.mediaplayer4js;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.http.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The players of the pages' audio (android.media.MediaPlayer), one per src unless a new one is asked for.
 * Every change is sent to the page's callback as {"src","status","currentTime","duration"} with status
 * "playing", "paused", "ended" or "error"; with needDetails the position is sent every 200 ms while playing.
 */
public class EkwMediaPlayerPool {
    /**
     * Receives the length in ms for a request; it is called with 0 when the source cannot be set
     * or prepared.
     */
    public interface OnPrepareCallback {
        void onPrepareSucc(EkwPlayStatusData.EkwPlayStatusReq req, int duration);
    }

    /**
     * Spacing of progress reports: with needDetails, a playing audio sends about five "playing"
     * reports a second.
     */
    private static final long DETAIL_INTERVAL_MS = 200;

    private final Context mContext;
    private final EkwWebViewBase mWeb;
    private final Handler mHandler;
    /**
     * Live players, in the order they were added. Several may share a src when newPlayer was asked
     * for, and find returns the first of them.
     */
    private final List<Player> mPlayers = new ArrayList<>();
    /**
     * Lengths in ms keyed by src. Every successful prepare fills it, and nothing here clears it,
     * so repeated getDurationAsync calls for the same src need no new prepare.
     */
    private final Map<String, Integer> mDurations = new HashMap<>();
    /**
     * Only the players that pause() stopped, so resume() restarts those and not players the page
     * paused itself.
     */
    private final List<Player> mPausedByBackground = new ArrayList<>();

    public EkwMediaPlayerPool(Context context, EkwWebViewBase web, Handler handler) {
        mContext = context;
        mWeb = web;
        mHandler = handler;
    }

    private class Player {
        final String src;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        String callBack;
        boolean prepared;
        boolean preparing;
        boolean needDetails;
        /**
         * Reposts itself only while the player is prepared and playing. Once playback stops, the
         * next run sends nothing and the chain ends.
         */
        final Runnable detailTask = new Runnable() {
            @Override
            public void run() {
                if (prepared && mediaPlayer.isPlaying()) {
                    report(Player.this, "playing");
                    mHandler.postDelayed(this, DETAIL_INTERVAL_MS);
                }
            }
        };

        Player(String src) {
            this.src = src;
        }
    }

    public void play(String src, final int seekTime, boolean newPlayer, String callBack, boolean pauseOthers,
                     boolean needDetails, boolean loop, boolean playLocalFile) {
        // Compares by src, so other players of the same src, made with newPlayer, keep playing.
        if (pauseOthers) {
            for (Player p : mPlayers) {
                if (!p.src.equals(src)) {
                    pausePlayer(p);
                }
            }
        }
        // newPlayer skips the lookup, so a fresh player is made even when src already has one.
        Player player = newPlayer ? null : find(src);
        if (player == null) {
            player = new Player(src);
            mPlayers.add(player);
            final Player created = player;
            try {
                created.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                created.mediaPlayer.setDataSource(playLocalFile ? localPathOrSrc(src) : src);
            } catch (IOException | RuntimeException e) {
                // The callback is set before reporting, because report sends nothing without one.
                // The player is then dropped before any listener is attached.
                created.callBack = callBack;
                report(created, "error");
                remove(created);
                return;
            }
            created.mediaPlayer.setOnCompletionListener(mp -> {
                mHandler.removeCallbacks(created.detailTask);
                report(created, "ended");
                // Only one-off players are released at the end. A shared player stays prepared, so
                // a later play of the same src starts without preparing again.
                if (newPlayer) {
                    remove(created);
                }
            });
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener, and "ended" is not sent after "error".
            created.mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mHandler.removeCallbacks(created.detailTask);
                report(created, "error");
                remove(created);
                return true;
            });
        }
        // The latest call's callback, details flag and looping replace those of earlier calls on
        // the same player.
        player.callBack = callBack;
        player.needDetails = needDetails;
        player.mediaPlayer.setLooping(loop);
        final Player target = player;
        if (target.prepared) {
            start(target, seekTime);
        } else {
            // The prepared listener is replaced on each call. If play runs twice before preparing
            // ends, only the last seekTime is used, and the preparing flag keeps prepareAsync to
            // one call.
            target.mediaPlayer.setOnPreparedListener(mp -> {
                target.prepared = true;
                mDurations.put(target.src, mp.getDuration());
                start(target, seekTime);
            });
            if (!target.preparing) {
                target.preparing = true;
                target.mediaPlayer.prepareAsync();
            }
        }
    }

    /**
     * seekTime is in ms, and 0 or less means no seek. For example, resume passes 0, so a player
     * continues from where it was paused.
     */
    private void start(Player player, int seekTime) {
        if (seekTime > 0) {
            player.mediaPlayer.seekTo(seekTime);
        }
        player.mediaPlayer.start();
        report(player, "playing");
        if (player.needDetails) {
            // Removing first keeps repeated starts from running two report chains at once.
            mHandler.removeCallbacks(player.detailTask);
            mHandler.postDelayed(player.detailTask, DETAIL_INTERVAL_MS);
        }
    }

    /**
     * Affects every player of that src. A null callBack keeps the callback each player already
     * has.
     */
    public void pause(String src, String callBack) {
        for (Player p : mPlayers) {
            if (p.src.equals(src)) {
                if (callBack != null) {
                    p.callBack = callBack;
                }
                pausePlayer(p);
            }
        }
    }

    private void pausePlayer(Player p) {
        mHandler.removeCallbacks(p.detailTask);
        // Only a prepared, playing player is paused and reported as "paused". Any other player
        // just loses its pending progress report.
        if (p.prepared && p.mediaPlayer.isPlaying()) {
            p.mediaPlayer.pause();
            report(p, "paused");
        }
    }

    /** Pauses every playing player (the page went to the background); resume starts them again. */
    public void pause() {
        // pause() and resume() must alternate. A second pause() finds nothing playing, empties
        // this list, and the following resume() then restarts nothing.
        mPausedByBackground.clear();
        for (Player p : mPlayers) {
            if (p.prepared && p.mediaPlayer.isPlaying()) {
                mPausedByBackground.add(p);
                pausePlayer(p);
            }
        }
    }

    public void resume() {
        for (Player p : mPausedByBackground) {
            // Skips players removed since the pause, for example by the error listener.
            if (mPlayers.contains(p)) {
                start(p, 0);
            }
        }
        mPausedByBackground.clear();
    }

    /**
     * Releases every MediaPlayer and empties both lists. mDurations is kept.
     */
    public void release() {
        for (Player p : mPlayers) {
            mHandler.removeCallbacks(p.detailTask);
            p.mediaPlayer.release();
        }
        mPlayers.clear();
        mPausedByBackground.clear();
    }

    public boolean isPlaying(String src) {
        for (Player p : mPlayers) {
            if (p.src.equals(src) && p.prepared && p.mediaPlayer.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The length of req.src in ms: known from an earlier prepare, else read by preparing a player for it
     * (0 when it cannot be read).
     */
    public void getDurationAsync(final EkwPlayStatusData.EkwPlayStatusReq req, final OnPrepareCallback callback) {
        // The probe is a separate MediaPlayer, kept out of mPlayers. It plays nothing and is
        // released in whichever listener fires.
        Integer known = mDurations.get(req.src);
        if (known != null) {
            callback.onPrepareSucc(req, known);
            return;
        }
        final MediaPlayer probe = new MediaPlayer();
        try {
            // Uses req.src as given, without the local-file lookup that play can do.
            probe.setDataSource(req.src);
        } catch (IOException | RuntimeException e) {
            probe.release();
            callback.onPrepareSucc(req, 0);
            return;
        }
        probe.setOnPreparedListener(mp -> {
            int duration = mp.getDuration();
            mDurations.put(req.src, duration);
            mp.release();
            callback.onPrepareSucc(req, duration);
        });
        probe.setOnErrorListener((mp, what, extra) -> {
            mp.release();
            callback.onPrepareSucc(req, 0);
            return true;
        });
        probe.prepareAsync();
    }

    private Player find(String src) {
        for (Player p : mPlayers) {
            if (p.src.equals(src)) {
                return p;
            }
        }
        return null;
    }

    private void remove(Player player) {
        mPlayers.remove(player);
        player.mediaPlayer.release();
    }

    /**
     * Looks in the bridge's audio directory for the file name FileUtils derives from the URL. It
     * falls back to src when no directory is set or no such file exists.
     */
    private static String localPathOrSrc(String src) {
        String dir = EkwJsBridge.getAudioPath();
        if (dir != null) {
            File local = new File(dir, FileUtils.getFileNameFromUrl(src));
            if (local.isFile()) {
                return local.getAbsolutePath();
            }
        }
        return src;
    }

    /**
     * Position and duration are 0 until the player is prepared. A JSON or state error leaves only
     * the fields put so far, and the object is still sent.
     */
    private void report(Player player, String status) {
        if (mWeb == null || player.callBack == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("src", player.src);
            json.put("status", status);
            json.put("currentTime", player.prepared ? player.mediaPlayer.getCurrentPosition() : 0);
            json.put("duration", player.prepared ? player.mediaPlayer.getDuration() : 0);
        } catch (JSONException | IllegalStateException ignored) {
        }
        mWeb.send(player.callBack, json.toString());
    }
}
