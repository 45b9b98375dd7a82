// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): the called members only. An ImageView
// that can turn its picture; no pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Draws its picture turned by the set rotation about the centre, shrunk to fit when turned sideways. */
public class PhotoView extends AppCompatImageView {
    private float rotationDegrees;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns the picture to this angle in degrees (0 is upright). */
    public void setRotationTo(float rotationDegree) {
        rotationDegrees = rotationDegree % 360;
        invalidate();
    }

    /** Turns the picture further by this many degrees. */
    public void setRotationBy(float rotationDegree) {
        setRotationTo(rotationDegrees + rotationDegree);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (rotationDegrees == 0f || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        int save = canvas.save();
        canvas.rotate(rotationDegrees, cx, cy);
        if (Math.abs(rotationDegrees) % 180 == 90) {
            float scale = Math.min((float) width / height, (float) height / width);
            canvas.scale(scale, scale, cx, cy);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
