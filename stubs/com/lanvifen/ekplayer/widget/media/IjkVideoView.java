// Stand-in for the ijkplayer sample's player widget IjkVideoView (outside code the project keeps under
// com.lanvifen.ekplayer; not in this source): the called members only, playing through
// android.media.MediaPlayer onto a TextureView.
package com.lanvifen.ekplayer.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A video view: setVideoPath opens the video, start plays it once prepared (or at once when already
 * prepared); the listeners hear prepared, completion, error and info events.
 */
public class IjkVideoView extends FrameLayout {
    private TextureView renderView;
    private Surface surface;
    private AndroidMediaPlayer player;
    private String path;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private int videoRotation;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        initRenders();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenders();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenders();
    }

    /** (Re)creates the surface the video is drawn on. */
    public void initRenders() {
        if (renderView != null) {
            removeView(renderView);
        }
        renderView = new TextureView(getContext());
        renderView.setRotation(videoRotation);
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.getInternalMediaPlayer().setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.getInternalMediaPlayer().setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        // The texture view is stretched over the whole widget in this stub, so the picture takes
        // the widget's shape; the ijkplayer sample's IjkVideoView sizes its render view to keep
        // the video's aspect ratio.
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        this.path = path;
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        release(false);
        if (path == null) {
            return;
        }
        // No audio focus is requested here, and release frees none; the sample's IjkVideoView asks
        // for audio focus when it opens a video and gives it up on release.
        final AndroidMediaPlayer mp = new AndroidMediaPlayer();
        player = mp;
        MediaPlayer internal = mp.getInternalMediaPlayer();
        internal.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (seekWhenPrepared != 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        internal.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        internal.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                startWhenPrepared = false;
                // When no listener handles the error, this stub shows nothing; the sample's
                // IjkVideoView then pops up an error dialog if it is attached to a window.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        internal.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        try {
            internal.setDataSource(getContext(), Uri.parse(path));
            if (surface != null) {
                internal.setSurface(surface);
            }
            internal.prepareAsync();
        } catch (Exception e) {
            if (onErrorListener != null) {
                onErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        if (player == null && path != null) {
            openVideo();
        }
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Position in ms (0 until prepared). */
    public int getCurrentPosition() {
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** Duration in ms (0 until prepared). */
    public int getDuration() {
        // Gives 0 before preparation, where the sample's IjkVideoView gives -1 outside its
        // playback states.
        return player != null && prepared ? (int) player.getDuration() : 0;
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    /** Turns the picture by degrees (clockwise). */
    public void setVideoRotation(int degree) {
        videoRotation = degree;
        if (renderView != null) {
            renderView.setRotation(degree);
        }
    }

    /** Stops and frees the player; start() opens the same video again. */
    public void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
        }
        release(true);
    }

    /** Frees the player; with clearTargetState a pending start is forgotten too. */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }
}
