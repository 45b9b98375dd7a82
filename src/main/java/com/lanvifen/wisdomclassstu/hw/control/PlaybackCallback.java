/*
 * Lets playback controllers report result, completion, timeout, cancellation and pause, and push
 * enabled state and count text back.
 */
package com.lanvifen.wisdomclassstu.hw.control;

public interface PlaybackCallback {
    public void onResult(boolean isAuto);

    public void onComplete();

    public void onTimeout();

    public void setEnabledState(boolean state);

    public void onCancelled();

    public void setCountText(String countText);

    public void onPause();
}
