// Stand-in for libVLC (org.videolan.libvlc, not served at the wanted version): the called members only, playing
// through android.media.MediaPlayer.
package org.videolan.libvlc.util;

/** Where the video goes on an external display; the project passes none. */
public class DisplayManager {
}
