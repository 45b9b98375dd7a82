/*
 * Exposes the video player settings' preference keys as int constants. Each constant is a copy of
 * the matching R.string id, so settings code can name a key without importing the app's R class.
 */
package app.player;

import com.lanvifen.wisdomclassstu.R;

/** Preference keys of the video player settings (string resources; their text is the stored key). */
public final class PrefKeys {
    /**
     * Holds a resource id, not the key itself. Context.getString turns it into the text under
     * which the setting is stored, and that text is what reads and writes must use.
     */
    public static final int pref_key_enable_background_play = R.string.pref_key_enable_background_play;
    public static final int pref_key_enable_detached_surface_texture = R.string.pref_key_enable_detached_surface_texture;
    public static final int pref_key_enable_no_view = R.string.pref_key_enable_no_view;
    public static final int pref_key_enable_surface_view = R.string.pref_key_enable_surface_view;
    public static final int pref_key_enable_texture_view = R.string.pref_key_enable_texture_view;
    public static final int pref_key_media_codec_handle_resolution_change = R.string.pref_key_media_codec_handle_resolution_change;
    public static final int pref_key_pixel_format = R.string.pref_key_pixel_format;
    public static final int pref_key_player = R.string.pref_key_player;
    public static final int pref_key_using_media_codec = R.string.pref_key_using_media_codec;
    public static final int pref_key_using_media_codec_auto_rotate = R.string.pref_key_using_media_codec_auto_rotate;
    public static final int pref_key_using_mediadatasource = R.string.pref_key_using_mediadatasource;
    public static final int pref_key_using_opensl_es = R.string.pref_key_using_opensl_es;
}
