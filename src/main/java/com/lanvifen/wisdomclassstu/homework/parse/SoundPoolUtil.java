/*
 * Plays a short resource sound through a SoundPool with up to 10 streams on the system stream.
 * load() starts decoding, and the completion listener plays the sample once it is ready.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolUtil {

    private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

    /**
     * ID of the most recent load; the listener plays this ID, not the sampleId passed to it, so
     * after several loads each completion plays the latest sound.
     */
    int soundId;

    public void release() {
        try {
            if (soundPool != null) {
                soundPool.stop(soundId);
                soundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(Context context, int resourceId) {
        if (context == null) return;
        // load returns a sample ID; it is kept in soundId and passed to play.
        soundId = soundPool.load(context, resourceId, 1);
        // The status argument is ignored, so play is called even when loading failed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                int streamId = SoundPoolUtil.this.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                AppLog.logError("SoundPoolUtil", "play------------soundplay-----u--------->" + streamId);
            }
        });
    }

    // Loading plays the sound once it is ready.
    public void play(Context context, int resourceId) { load(context, resourceId); }
    /**
     * Every call loads the resource again into the pool before playing it.
     */
    public void playRaw(Context context, int resourceId) { load(context, resourceId); }
}
