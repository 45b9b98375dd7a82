// Stand-in for the SingSound SDK's playback helper (vendor SDK, not served): plays a file with android.media.MediaPlayer.
package app.speech2.audio;

import android.media.MediaPlayer;

public class AudioPlayer {
    public interface PlaybackListener {
        void onCompleted();
    }

    private static AudioPlayer instance;
    private MediaPlayer player;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) instance = new AudioPlayer();
        return instance;
    }

    public synchronized void play(String path, final PlaybackListener listener) {
        if (player != null) player.release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) listener.onCompleted();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            player = null;
            if (listener != null) listener.onCompleted();
        }
    }
}
