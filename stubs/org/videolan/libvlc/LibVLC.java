// Stand-in for libVLC (org.videolan.libvlc, not served at the wanted version): the called members only, playing
// through android.media.MediaPlayer.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The player library instance: it keeps the application context and the option list. */
public class LibVLC {
    final Context context;
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    public LibVLC(Context context) {
        this(context, null);
    }

    public List<String> getOptions() {
        return options;
    }

    public void release() {
    }
}
