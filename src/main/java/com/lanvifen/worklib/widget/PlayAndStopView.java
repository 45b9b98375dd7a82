/*
 * Wraps an inflated pause-button layout in a LinearLayout and switches its icon and label between
 * two states. The constructor inflates the layout, adds it as the only child, and then looks up
 * the icon and text views inside it. play and stop set the playing flag and repaint through
 * updateState, so the flag and the visuals stay in step.
 */
package com.lanvifen.worklib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resource.DrawableIds;
import app.resource.LayoutRes;
import app.resource.ViewIds;

public class PlayAndStopView extends LinearLayout {

    private View pauseButton;

    private TextView label;
    private ImageView playIcon;
    /**
     * Starts false, so a new view first shows the stop icon with the label 暂停.
     */
    private boolean playing = false;

    /**
     * Only changes the visuals; callers must keep the playing field in sync, as play and stop do.
     */
    private void updateState(boolean playing) {
        if (playing) {
            playIcon.setBackgroundResource(DrawableIds.iv_play_icon);
            label.setText("播放");
        } else {
            playIcon.setBackgroundResource(DrawableIds.iv_stop_icon);
            label.setText("暂停");
        }
    }

    private void initViews() {
        // Searches the inflated child rather than this layout, so it must run after the child is
        // created.
        playIcon = pauseButton.findViewById(ViewIds.iv_show);
        label = pauseButton.findViewById(ViewIds.tv_content);
        updateState(playing);
    }

    public PlayAndStopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void play() {
        playing = true;
        updateState(true);
    }

    public void stop() {
        playing = false;
        updateState(false);
    }


    public PlayAndStopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, so addView supplies the size: WRAP_CONTENT for both width and
        // height.
        pauseButton = View.inflate(context, LayoutRes.widget_work_pause_button, null);
        addView(pauseButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }
}
