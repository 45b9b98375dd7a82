/*
 * Draws a looping ripple in a custom View: up to three stroked circles centred in a square area,
 * each growing from radius 0 to half the diameter while its alpha fades from 255 to 0. onMeasure
 * fixes the diameter and builds the start and end keyframes. start() drives a repeating
 * ValueAnimator whose updates compute three phase-shifted frames with frameAt and redraw them
 * through onDraw. The animator callback, showError and onDraw all share the three circle fields,
 * the keyframes and the single Paint. stop() clears the circles, and showError() replaces the
 * ripple with one full-size circle in the error colour.
 */
package com.lanvifen.wisdomclassstu.migrate.customview.connect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.animation.ValueAnimator;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

public class ConnectAnimator extends View {
    private Paint paint;
    private int lineColor = Color.parseColor("#afe4d7");
    private float strokeWidth = 2;
    private int duration = 1300;
    /**
     * Gap in ms between the three circles; set once in init from the initial duration.
     */
    private int frameInterval;
    /**
     * Side of the square the circles live in; set in onMeasure and 0 until the first measure.
     */
    private int diameter;
    private int screenSize;

    /**
     * Current frame of each circle; null means that circle is not drawn.
     */
    private ConnectFrame firstFrame;
    private ConnectFrame secondFrame;
    private ConnectFrame thirdFrame;

    /**
     * Keyframes for interpolation: fully opaque at radius 0, transparent at diameter / 2.
     */
    private ConnectFrame startFrame;
    private ConnectFrame endFrame;

    /**
     * Non-null only while the ripple runs; stop() cancels and drops it.
     */
    private ValueAnimator animator;
    private int errorColor = Color.parseColor("#f5a9a9");

    public ConnectAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void drawFrame(ConnectFrame frame, Canvas canvas) {
        if (frame == null) {
            return;
        }
        // Alpha is set per circle because all three share one Paint whose colour stays fixed
        // during a run.
        paint.setAlpha(frame.getAlpha());
        canvas.drawCircle(diameter / 2, diameter / 2, frame.getRadius(), paint);
    }

    private void init() {
        // Screen size is read here so that onMeasure can cap the width with it.
        getScreenSize();
        initPaint();
        computeInterval();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Builds the keyframes only once; later calls, even after the diameter changes, keep the first
     * ones.
     */
    private void initFrames() {
        if (startFrame == null || endFrame == null) {
            startFrame = new ConnectFrame(255, 0);
            endFrame = new ConnectFrame(0, diameter / 2);
        }
    }

    private void computeInterval() {
        // Integer division: 1300 / 3 = 433, so the circles run 0, 433 and 866 ms apart in the
        // cycle.
        frameInterval = duration / 3;
    }

    private void getScreenSize() {
        WindowManager systemService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(displayMetrics);
        // The smaller side is used so the cap holds in both orientations.
        screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(firstFrame, canvas);
        drawFrame(secondFrame, canvas);
        drawFrame(thirdFrame, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = 0;
        // Exact and at-most widths are both capped at the screen's smaller side; e.g. 1200 offered
        // on a 1080 x 1920 display gives 1080.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = Math.min(widthSize, screenSize);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, screenSize);
        } else {
            width = widthSize;
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = 0;
        // Under an exact height the view takes its width as its height, so it stays square; e.g.
        // width 500 gives height 500.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = Math.min(width, screenSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
        } else {
            height = heightSize;
        }
        // Circles are centred at diameter / 2 on both axes, so they fit the smaller side.
        diameter = Math.min(width, height);
        // The keyframes need the diameter, so they are built here, after it is known.
        initFrames();
        setMeasuredDimension(width, height);
    }

    /**
     * Immutable pair of stroke alpha, 0 to 255, and circle radius in pixels.
     */
    public static class ConnectFrame {
        private int alpha;
        private int radius;

        public ConnectFrame(@IntRange(from = 0, to = 255) int alpha, int radius) {
            this.alpha = alpha;
            this.radius = radius;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getRadius() {
            return radius;
        }
    }

    /**
     * Starts the searching animation: three circles grow from startFrame to endFrame over
     * duration, each frameInterval behind the previous one, fading as they grow; repeats until
     * stop() or showError().
     */
    public void start() {
        // Cancels any earlier animator first so two never update the same frames.
        stop();
        // Restores the normal colour, which showError may have replaced.
        paint.setColor(lineColor);
        animator = ValueAnimator.ofInt(0, duration);
        animator.setDuration(duration);
        // Repeats until stop() cancels it; on each repeat the animated value restarts at 0.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int time = (Integer) animation.getAnimatedValue();
                firstFrame = frameAt(time);
                // Adding duration before subtracting keeps the value non-negative before the
                // modulo; e.g. at time 100 with interval 433, the second circle is at 967 ms and
                // the third at 534 ms.
                secondFrame = frameAt((time + duration - frameInterval) % duration);
                thirdFrame = frameAt((time + duration - 2 * frameInterval) % duration);
                // Requests an onDraw with the new frames on each animator tick.
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops the animation and clears the circles. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clearing the frames makes the next onDraw draw nothing.
        firstFrame = secondFrame = thirdFrame = null;
        invalidate();
    }

    /** Stops the animation and shows one full circle in the error colour. */
    public void showError() {
        stop();
        // Ensures endFrame exists if this runs before the first measure, so reading its radius
        // does not fail.
        initFrames();
        paint.setColor(errorColor);
        // Radius comes from endFrame, diameter / 2; the other two slots stay null after stop(), so
        // onDraw draws only this circle.
        firstFrame = new ConnectFrame(255, endFrame.getRadius());
        invalidate();
    }

    /** The frame a circle has at time ms into its growth; none before it starts. */
    private ConnectFrame frameAt(int time) {
        // Returns null before the keyframes exist, i.e. before the first measure, so no circle is
        // drawn.
        if (time < 0 || startFrame == null || endFrame == null) {
            return null;
        }
        // Linear interpolation between the keyframes; e.g. time 650 of 1300 with diameter 200
        // gives progress 0.5, alpha (int) 127.5 = 127 and radius 50.
        float progress = (float) time / duration;
        int alpha = (int) (startFrame.getAlpha() + (endFrame.getAlpha() - startFrame.getAlpha()) * progress);
        int radius = (int) (startFrame.getRadius() + (endFrame.getRadius() - startFrame.getRadius()) * progress);
        return new ConnectFrame(alpha, radius);
    }
}
