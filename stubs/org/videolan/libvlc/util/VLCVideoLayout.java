// Stand-in for libVLC (org.videolan.libvlc, not served at the wanted version): the called members only, playing
// through android.media.MediaPlayer.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

/** The view a MediaPlayer draws its video into (a TextureView filling this frame). */
public class VLCVideoLayout extends FrameLayout {
    private final TextureView textureView;

    public VLCVideoLayout(Context context) {
        this(context, null);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getTextureView() {
        return textureView;
    }
}
