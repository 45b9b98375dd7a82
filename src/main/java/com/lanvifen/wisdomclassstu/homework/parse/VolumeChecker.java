/*
 * Warns the user with a toast when media volume is low, and binds the activity's volume keys to
 * the music stream both on construction and on each check.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;

public class VolumeChecker
{
    private Activity activity;
    private AudioManager audioManager = null;

    public VolumeChecker(Activity activity)
    {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 检查音量设置，如果过低，提示调整音量
     */
    public void checkVolume()
    {
        try
        {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Warns at or below 20% of the maximum: with a maximum of 15, a level of 3 warns and a
            // level of 4 does not.
            if ( currentVolume == 0 || ((float) currentVolume / maxVolume) <= 0.2f )
            {
                ContextUtilsKt.showToastRes(activity, R.string.voice_hint);
            }
        }
        catch ( Exception e )
        {
            // Any failure only prints its stack trace.
            e.printStackTrace();
        }
    }
}
