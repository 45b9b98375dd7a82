/*
 * Makes a seek bar stand upright. Size and measure calls pass width and height swapped to the
 * parent class, and onDraw rotates the canvas by -90 degrees so the bar runs from bottom to top.
 * onTouchEvent replaces the parent's touch handling: it maps the touch's vertical position to
 * progress and reports start, change and stop to the listener stored here, which is never handed
 * to the parent.
 */
package com.lanvifen.wisdomclassstu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the parent sets up the track as if the bar's length were the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured with swapped specs, so its result is swapped back to give the view's
        // real size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation the drawing lies above the canvas, and shifting by the
        // height brings it back into view.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    private OnSeekBarChangeListener onChangeListener;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    void notifyStartTracking() {
        if (null != onChangeListener) {
            onChangeListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (null != onChangeListener) {
            onChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTracking();
                break;

            case MotionEvent.ACTION_MOVE:
                // Top edge gives max and bottom edge gives 0. For example, with max 100, height
                // 400 and y 100, progress is 100 - 25 = 75.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                // Sends the swapped size again so the parent recalculates the track and thumb for
                // the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                OnSeekBarChangeListener listener = onChangeListener;
                if (null != listener) {
                    listener.onProgressChanged(this, getProgress(), true);
                }
                break;

            case MotionEvent.ACTION_UP:
                notifyStopTracking();
                setPressed(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();
                setPressed(false);
                break;

        }
        // Returns true for every action while enabled, so this view keeps receiving the rest of
        // the gesture.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
