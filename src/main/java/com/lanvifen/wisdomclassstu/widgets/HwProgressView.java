/*
 * Draws a grey track and a green fill whose width is progress/totalNum of the view. Both setters
 * clamp their input and redraw, so the fill stays within the track.
 */
package com.lanvifen.wisdomclassstu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Thin bar at the top of a homework screen: how many of the work's items are done. */
public class HwProgressView extends View {

    private int totalNum = 1;
    private int progress = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HwProgressView(Context context) {
        this(context, null);
    }

    public HwProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        donePaint.setColor(Color.parseColor("#3FB86C"));
    }

    public void setTotalNum(int totalNum) {
        // totalNum is at least 1, so onDraw never divides by zero; a total of 0 or below acts as
        // 1.
        this.totalNum = Math.max(1, totalNum);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..totalNum, so setProgress(5) with totalNum 3 stores 3.
        this.progress = Math.max(0, Math.min(progress, totalNum));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getTotalNum() {
        return totalNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // The float cast keeps the ratio fractional: progress 1 of 3 on a 300 px wide view fills
        // 100 px.
        canvas.drawRect(0, 0, getWidth() * (float) progress / totalNum, getHeight(), donePaint);
    }
}
