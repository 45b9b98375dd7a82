package com.lanvifen.wisdomclassstu.migrate.customview.connect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

/**
 * Draws up to three concentric stroked circles, each with its own alpha and radius, centred in a
 * square whose side is diameter. A null frame is not drawn.
 */
public class ConnectAnimator extends View {
    private Paint paint;
    private int lineColor = Color.parseColor("#afe4d7");
    private float strokeWidth = 2;
    private int duration = 1300;
    private int frameInterval;
    private int diameter;
    private int screenSize;

    private ConnectFrame firstFrame;
    private ConnectFrame secondFrame;
    private ConnectFrame thirdFrame;

    private ConnectFrame startFrame;
    private ConnectFrame endFrame;

    public ConnectAnimator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConnectAnimator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Skips null so onDraw can run before any frame is assigned. The centre is diameter / 2 in
     * integer math, e.g. diameter 101 gives a centre at 50,50.
     */
    private void drawFrame(ConnectFrame frame, Canvas canvas) {
        if (frame == null) {
            return;
        }
        // Alpha goes on the shared paint, so it must be set before each circle; every frame
        // overrides the previous frame's alpha.
        paint.setAlpha(frame.getAlpha());
        canvas.drawCircle(diameter / 2, diameter / 2, frame.getRadius(), paint);
    }

    /**
     * screenSize must be set before onMeasure clamps against it, and the paint before the first
     * draw.
     */
    private void init() {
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
     * Frames are built only once, so a later measure with a new diameter keeps the first endFrame
     * radius. startFrame is opaque with radius 0; endFrame is transparent with radius diameter /
     * 2, e.g. 150 for diameter 300.
     */
    private void initFrames() {
        if (startFrame == null || endFrame == null) {
            startFrame = new ConnectFrame(255, 0);
            endFrame = new ConnectFrame(0, diameter / 2);
        }
    }

    /**
     * Splits duration into three equal steps: 1300 / 3 = 433, and integer division drops the
     * remainder.
     */
    private void computeInterval() {
        frameInterval = duration / 3;
    }

    /**
     * Keeps the shorter screen side, e.g. 1080 for a 1080x1920 display, as the upper bound for the
     * measured size.
     */
    private void getScreenSize() {
        WindowManager systemService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(displayMetrics);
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
        if (widthMode == MeasureSpec.EXACTLY) {
            // An exact width is capped at the shorter screen side.
            width = Math.min(widthSize, screenSize);
        } else if (widthMode == MeasureSpec.AT_MOST) {
        } else {
            width = widthSize;
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            // Under EXACTLY the height copies the already clamped width, so the view is square
            // when both modes are EXACTLY.
            height = Math.min(width, screenSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
        } else {
            height = heightSize;
        }
        // diameter is the smaller side so the circle fits. It must be set before initFrames,
        // because endFrame's radius is derived from it.
        diameter = Math.min(width, height);
        initFrames();
        setMeasuredDimension(width, height);
    }

    /**
     * Fixed alpha and radius for one circle. Alpha is 0..255, the range Paint.setAlpha takes.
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
}
