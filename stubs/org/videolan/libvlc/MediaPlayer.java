// Stand-in for libVLC (org.videolan.libvlc, not served at the wanted version): the called members only, playing
// through android.media.MediaPlayer.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Plays a stream into the attached VLCVideoLayout; the event listener hears Opening, Playing, Paused,
 * Stopped, EndReached and EncounteredError.
 */
public class MediaPlayer {
    private final LibVLC libVLC;
    private android.media.MediaPlayer player;
    private ScaleType videoScale = ScaleType.SURFACE_BEST_FIT;
    private EventListener listener;
    private VLCVideoLayout videoLayout;
    private Surface surface;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public enum ScaleType {
        SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** A player event; type is one of the constants. */
    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        /**
         * This stub never sends Buffering or the ES events, but libVLC sends them while a stream
         * loads and as its tracks appear.
         */
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;

        public final int type;

        public Event(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public ScaleType getVideoScale() {
        return videoScale;
    }

    /**
     * Only stores the scale, while libVLC also resizes the drawn video to it.
     */
    public void setVideoScale(ScaleType type) {
        videoScale = type;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    /** Draws the video into the layout's TextureView from now on. */
    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm, boolean subtitles, boolean textureView) {
        // dm, subtitles and textureView are ignored and the video always goes to a TextureView,
        // while libVLC uses a SurfaceView unless textureView is true.
        videoLayout = surfaceFrame;
        TextureView view = surfaceFrame.getTextureView();
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void detachViews() {
        if (videoLayout != null) {
            videoLayout.getTextureView().setSurfaceTextureListener(null);
            videoLayout = null;
        }
        setSurface(null);
    }

    private void setSurface(Surface newSurface) {
        if (surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        if (player != null) {
            player.setSurface(newSurface);
        }
    }

    /** Opens the stream and plays it as soon as it is ready. */
    public void play(Uri uri) {
        releasePlayer();
        final android.media.MediaPlayer mp = new android.media.MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer m) {
                m.start();
                send(Event.Playing);
            }
        });
        mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer m) {
                send(Event.EndReached);
            }
        });
        mp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer m, int what, int extra) {
                send(Event.EncounteredError);
                return true;
            }
        });
        send(Event.MediaChanged);
        send(Event.Opening);
        try {
            mp.setDataSource(libVLC.context, uri);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            send(Event.EncounteredError);
        }
    }

    public void play() {
        if (player != null) {
            try {
                player.start();
                send(Event.Playing);
            } catch (IllegalStateException e) {
                send(Event.EncounteredError);
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            send(Event.Paused);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The Android player is released, so a later play() without a Uri does nothing, while libVLC's
     * player keeps its media and can start it again.
     */
    public void stop() {
        if (player != null) {
            releasePlayer();
            send(Event.Stopped);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }

    public void release() {
        releasePlayer();
        detachViews();
        listener = null;
    }
}
