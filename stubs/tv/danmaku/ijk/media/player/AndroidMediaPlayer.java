// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served): the called members only, playing through
// android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/** An IMediaPlayer over the system MediaPlayer. */
public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player;

    public AndroidMediaPlayer() {
        player = new MediaPlayer();
    }

    /** The system player doing the work. */
    public MediaPlayer getInternalMediaPlayer() {
        return player;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }
}
