/*
 * Reads player options from the app's default SharedPreferences. Each getter first turns a
 * PrefKeys string resource into the real key with context.getString, then reads a boolean or
 * string with a fixed default. An option that was never stored therefore yields that default.
 * Nothing is cached besides the context and the preferences handle, so every call sees the latest
 * stored value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.player.PrefKeys;

/**
 * 播放设置
 */
public class PlayerSettings {

    private Context context;
    private SharedPreferences preferences;

    public PlayerSettings(Context context) {
        // Keeping the application context rather than the caller's avoids holding an activity
        // alive through this object; this context also resolves every key later.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isBackgroundPlayEnabled() {
        String key = context.getString(PrefKeys.pref_key_enable_background_play);
        return preferences.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String key = context.getString(PrefKeys.pref_key_enable_detached_surface_texture);
        return preferences.getBoolean(key, false);
    }

    public boolean isNoViewEnabled() {
        String key = context.getString(PrefKeys.pref_key_enable_no_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = context.getString(PrefKeys.pref_key_enable_surface_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = context.getString(PrefKeys.pref_key_enable_texture_view);
        // Texture view is the only boolean option here that defaults to true; every other flag
        // stays off until it is stored.
        return preferences.getBoolean(key, true);
    }

    public boolean isMediaCodecHandleResolutionChange() {
        String key = context.getString(PrefKeys.pref_key_media_codec_handle_resolution_change);
        return preferences.getBoolean(key, false);
    }

    public String getPixelFormat(){
        String key = context.getString(PrefKeys.pref_key_pixel_format);
        // An unset pixel format comes back as an empty string, not null.
        return preferences.getString(key, "");
    }

    /**
     * The player choice is stored as a string and parsed to an int: "7" gives 7, while an unset
     * value ("") or non-numeric text such as "abc" falls back to 0.
     */
    public int getPlayer() {
        String key = context.getString(PrefKeys.pref_key_player);
        String value = preferences.getString(key, "");

        int player;

        try {
            player = Integer.valueOf(value).intValue();
        } catch (NumberFormatException e) {
            player = 0;
        }

        return player;
    }

    public boolean isUsingMediaCodec() {
        String key = context.getString(PrefKeys.pref_key_using_media_codec);
        return preferences.getBoolean(key, false);
    }

    public boolean isUsingMediaCodecAutoRotate() {
        String key = context.getString(PrefKeys.pref_key_using_media_codec_auto_rotate);
        return preferences.getBoolean(key, false);
    }

    public boolean isUsingMediaDataSource() {
        String key = context.getString(PrefKeys.pref_key_using_mediadatasource);
        return preferences.getBoolean(key, false);
    }

    public boolean isUsingOpenSlEs() {
        String key = context.getString(PrefKeys.pref_key_using_opensl_es);
        return preferences.getBoolean(key, false);
    }

}
