/*
 * A circular record button that draws, in order, a center image, a progress ring, an optional
 * bottom caption and mirrored waveform bars on both sides of the circle. Progress drives the look:
 * setProgress switches the center image and caption between idle and recording, and the timer
 * built by setPrepared feeds it 0 to 100 over a duration. addWave stores bar heights that
 * drawWaves renders after onDraw translates the canvas. onMeasure sets radius and bottomMargin,
 * which drawing and touch handling share.
 */
package com.lanvifen.worklib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resource.DrawableIds;
import app.resource.StringRes;
import app.resource.StyleableRes;

import com.lanvifen.worklib.utils.DensityUtilsKt;

import java.util.ArrayList;

public class WaveProgressView extends View {

    /**
     * Created by setPrepared but not started there; reset cancels it and sets it back to null, and
     * reset does nothing while it is null.
     */
    CountDownTimer timer;

    private int baselineColor;
    private int waveColor;
    private int maxWaveCount;
    private float waveSpace;
    private float waveWidth;
    float textHeight;


    private Paint baselinePaint;
    private Paint wavePaint;

    private float circleMargin;

    private boolean showBottomText;
    private String bottomText;
    private int bottomTextColor;
    private float bottomTextSize;
    private float bottomMargin;

    // Paints
    private Paint textPaint;
    private Paint finishedPaint;

    // Rectangles
    private RectF centerRect = new RectF();
    private RectF arcRect = new RectF();

    public Bitmap centerBitmap;
    private int attributeResourceId = 0;
    private float radius;

    // The number of the progress
    private int progress = 0;
    private int max;
    private int startingDegree;

    private float finishedStrokeWidth;

    // colors
    // 白球颜色
    private final int whiteColor = Color.rgb(255, 255, 255);
    private int finishedColor;

    // 声音测试
    private final int blueColor = Color.rgb(66, 145, 241);
    private ArrayList<Integer> waveHeights = new ArrayList<>();

    private int baseWaveHeight = 3;

    private OnProgressListener progressListener;

    /**
     * Set only by reset; while it is true, drawWaves draws no bars.
     */
    private boolean cleared =  false;

    /**
     * Field initializers run after the View super constructor has returned, so getContext()
     * already works here.
     */
    private final int defaultSize = DensityUtilsKt.dpToPx(20, getContext());
    private final float defaultStrokeWidth = DensityUtilsKt.dpToPx(2, getContext());
    private final float defaultTextSize = DensityUtilsKt.spToPx(12, getContext());

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.WaveProgressView, defStyleAttr, 0);
        loadAttributes(attributes);
        attributes.recycle();
        initPaints();
    }

    /**
     * Builds a timer that moves progress from 0 to about 100 over millis, with about 100 ticks,
     * and calls onFinish2 when it ends. Example: millis 5000 gives a 50 ms interval, and a tick
     * with 2000 ms left sets progress to 3000 / 5000 * 100 = 60. Non-positive durations are
     * ignored.
     */
    public void setPrepared(final long millis) {
        if (millis <= 0) {
            return;
        }
        // Reapplies the current value so the center image and caption match it before the timer
        // runs.
        setProgress(progress);
        timer = new CountDownTimer(millis, millis / 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress((float) (millis - millisUntilFinished) / millis * 100);
            }

            @Override
            public void onFinish() {
                if (progressListener == null) {
                    return;
                }
                progressListener.onFinish2();
            }
        };
    }

    /**
     * Returns the view to its idle look: progress 0, no bars, the normal image and an empty
     * caption. It only acts after setPrepared, because a null timer returns early, and the cleared
     * flag it sets keeps drawWaves from drawing bars.
     */
    public void reset() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        setProgress(0);
        waveHeights.clear();
        setAttributeResourceId(DrawableIds.hw_record_normal);
        setBottomText(0);
        cleared = true;
        invalidate();
    }

    private void initPaints() {
        // textPaint always exists, because onDraw uses it unconditionally.
        //文本画笔
        textPaint = new TextPaint();
        // Color, size and antialiasing are set only when bottom text is shown; onDraw sets the
        // size again on every frame.
        if (showBottomText) {
            textPaint.setColor(bottomTextColor);
            textPaint.setTextSize(bottomTextSize);
            textPaint.setAntiAlias(true);
        }

        //进度圆环
        finishedPaint = new Paint();
        finishedPaint.setColor(finishedColor);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);

        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setStrokeWidth(waveWidth);
        wavePaint.setAntiAlias(true);
        wavePaint.setFilterBitmap(true);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStyle(Paint.Style.FILL);

        //基线画笔
        baselinePaint = new Paint();
        baselinePaint.setColor(baselineColor);
        baselinePaint.setStrokeWidth(1);
        baselinePaint.setAntiAlias(true);
        baselinePaint.setFilterBitmap(true);
        baselinePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws each stored height as a vertical bar centered on y = 0, which onDraw has already
     * moved, and mirrors it on both sides. Bars start half the view height from the center and
     * step outward by waveSpace per entry. Example: height 300, maxWaveCount 20 and a stored 10
     * give lineLength 10 / 20 * 300 / 3 = 50, so the bar runs from -50 to 50.
     */
    private void drawWaves(Canvas canvas) {
        if (cleared || waveHeights== null)  // 清空一下上一次的余留
            return;
        for (int i = 0; i < waveHeights.size(); ++i) {
            float locationX = i * waveSpace;
            float lineLength = ((float)waveHeights.get(i)/(float)maxWaveCount * getHeight())/3f;
            canvas.drawLine(getWidth() / 2f + locationX + getHeight() / 2f, -lineLength,
                    getWidth() / 2f + locationX + getHeight() / 2f, lineLength, wavePaint);
            canvas.drawLine(getWidth() / 2f - locationX - getHeight() / 2f, -lineLength,
                    getWidth() / 2f - locationX - getHeight() / 2f, lineLength, wavePaint);
        }
    }

    /**
     * Stores 3 plus a third of the absolute amplitude in integer math, so -30 becomes 30 and
     * stores 13. Once the list holds 31 entries, the next call clears it and drops its own value.
     * Nothing is invalidated here, so new bars show on the next draw.
     */
    public void addWave(int amplitude) {
        if (amplitude < 0) {
            amplitude = -amplitude;
        }
        if (waveHeights.size() > 30) {
            synchronized (this) {
                waveHeights.clear();
            }
        } else { waveHeights.add(baseWaveHeight + amplitude/3); }
    }

    /////////////////////////////////
    //      Custom Attributes      //
    /////////////////////////////////

    private void loadAttributes(TypedArray attributes) {
        finishedColor = attributes.getColor(StyleableRes.WaveProgressView_wave_finished_color, whiteColor);
        finishedStrokeWidth = attributes.getDimension(StyleableRes.WaveProgressView_wave_finished_stroke_width, defaultStrokeWidth);

        attributeResourceId = attributes.getResourceId(StyleableRes.WaveProgressView_wave_center_drawable, 0);
        // Dimension defaults here and for wave_width and wave_space are raw pixels, not dp.
        circleMargin = attributes.getDimension(StyleableRes.WaveProgressView_wave_circle_margin, 5);
        // -90 puts the arc start at the top, because canvas angles count clockwise from the 3
        // o'clock position.
        startingDegree = attributes.getInt(StyleableRes.WaveProgressView_wave_starting_degree, -90);
        // setMax runs before setProgress because setProgress takes values modulo getMax(), and max
        // stays 0 until it is set.
        setMax(attributes.getInt(StyleableRes.WaveProgressView_wave_max, 100));
        // bottomText has not been read yet at this point, so setProgress may set it to an empty
        // string; the getString below overwrites it when bottom text is shown.
        setProgress(attributes.getFloat(StyleableRes.WaveProgressView_wave_progress, 0));

        showBottomText = attributes.getBoolean(StyleableRes.WaveProgressView_wave_show_bottom_text, true);
        if (showBottomText) {
            bottomTextSize = attributes.getDimension(StyleableRes.WaveProgressView_wave_bottom_text_size, defaultTextSize);
            bottomTextColor = attributes.getColor(StyleableRes.WaveProgressView_wave_bottom_text_color, blueColor);
            bottomText = attributes.getString(StyleableRes.WaveProgressView_wave_bottom_text);
        }

        baselineColor = attributes.getColor(StyleableRes.WaveProgressView_wave_baseline_color, Color.BLACK);
        waveColor = attributes.getColor(StyleableRes.WaveProgressView_wave_color, Color.RED);
        waveWidth = attributes.getDimension(StyleableRes.WaveProgressView_wave_width, 4);
        maxWaveCount = attributes.getInt(StyleableRes.WaveProgressView_wave_max_num, 20);
        attributes.getInt(StyleableRes.WaveProgressView_wave_invalidate_time, 10);
        waveSpace = attributes.getDimension(StyleableRes.WaveProgressView_wave_space, 2);
    }

    // Getters + setters
    public int getBottomTextColor() {
        return bottomTextColor;
    }

    public float getBottomTextSize() {
        return bottomTextSize;
    }

    public String getBottomText() {
        return bottomText;
    }

    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    public int getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public int getStartingDegree() {
        return startingDegree;
    }

    public int getAttributeResourceId() {
        return attributeResourceId;
    }

    /**
     * 绘制进度条
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (attributeResourceId != 0) {

            // The image fills a box 2 * radius wide that reaches from the top down to the bottom
            // margin, which leaves the strip below it for the caption.
            centerRect.set(getWidth() / 2f - radius, 0, getWidth() / 2f + radius, getHeight() - bottomMargin);

            centerBitmap = BitmapFactory.decodeResource(getResources(), attributeResourceId);

            canvas.drawBitmap(centerBitmap, null, centerRect, null);

        }

        // The ring box is the same area inset by circleMargin on every side.
        arcRect.set(getWidth() / 2f - radius + circleMargin, circleMargin, getWidth() / 2f + radius - circleMargin, getHeight() - bottomMargin - circleMargin);

        //画圆环
        canvas.drawArc(arcRect, getStartingDegree(), getProgressAngle(), false, finishedPaint);

        textPaint.setTextSize(bottomTextSize);

        //底部文本
        if (showBottomText && !TextUtils.isEmpty(getBottomText())) {
            // The baseline sits one descent above the bottom edge, so descenders end at the bottom
            // of the view; the x value centers the measured text horizontally.
            float bottomTextBaseline = getHeight() - textPaint.descent();
            canvas.drawText(getBottomText(), (getWidth() - textPaint.measureText(getBottomText())) / 2, bottomTextBaseline, textPaint);
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom-fontMetrics.top;

        // Moves y = 0 to (height - textHeight) / 2, the line that drawWaves centers its bars on.
        canvas.translate(0, (getHeight() - textHeight) / 2);
        drawWaves(canvas);
    }

    /**
     * EXACTLY uses the given size, AT_MOST uses the 20 dp default capped by the given size, and
     * UNSPECIFIED uses the default alone. Example: AT_MOST 40 px, where 20 dp is 60 px, yields 40.
     */
    private int measureSize(int measureSpec) {
        // 模式 及 尺寸
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) { // 精确值（精准模式）
            result = specSize;
        } else {  // 未指定尺寸 或者设置了wrap_content 时 父窗口没有对其作出限制
            result = defaultSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // 圆心偏移
        if (showBottomText) {
            // A quarter of the height is kept for the caption; without bottom text, bottomMargin
            // stays 0.
            bottomMargin = (getMeasuredHeight() / 4f);
        }
        // Example: 200 wide and 160 high with text gives bottomMargin 40 and radius min(60, 100) =
        // 60.
        radius = Math.min((getMeasuredHeight() - bottomMargin) / 2, getMeasuredWidth() / 2f);
    }

    /**
     * 计算进度角度
     *
     * @return The sweep angle of the current progress
     */
    private float getProgressAngle() {
        // Example: progress 25 with max 100 gives 90 degrees, a quarter ring drawn clockwise from
        // startingDegree.
        return (getProgress() / (float) max) * 360f;
    }

    public void setAttributeResourceId(int attributeResourceId) {
        this.attributeResourceId = attributeResourceId;
    }

    public void setBottomText(String text) {
        if (text != null) {
            bottomText = text;
        }
        invalidate();
    }

    /**
     * Non-positive ids set the caption to an empty string, which setProgress treats as the idle
     * state.
     */
    public void setBottomText(int resId) {
        bottomText = resId > 0 ? getContext().getResources().getString(resId) : "";
        invalidate();
    }

    public void setBottomTextColor(int bottomTextColor) {
        this.bottomTextColor = bottomTextColor;
        textPaint.setColor(bottomTextColor);
        invalidate();
    }

    public void setBottomTextSize(float bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        invalidate();
    }

    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        this.finishedStrokeWidth = finishedStrokeWidth;
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        invalidate();
    }

    /**
     * Non-positive values are ignored, so the divisions and modulo by max keep a nonzero divisor
     * once max has been set.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Rounds up, snaps anything above 98 to 100, then wraps values above max. For example, 98.2
     * becomes 99 and then 100, and with max 60 a value of 100 becomes 40. The branch below tests
     * the raw argument: any positive value switches to the recording image and caption, and
     * anything else switches back to the normal ones.
     */
    public void setProgress(float progress) {
        this.progress = (int) Math.ceil(progress);

        if (this.progress > 98) {
            this.progress = 100;
        }

        if (this.progress > getMax()) {
            this.progress %= getMax();
        }

        if (progress > 0) {
            // Only an empty caption is replaced, so a caption set by the caller survives progress
            // updates.
            if (getBottomText() != null && getBottomText().equals("")) {
                setBottomText(StringRes.oral_record_ing);
            }
            if (getAttributeResourceId() != DrawableIds.hw_record_ing) {
                setAttributeResourceId(DrawableIds.hw_record_ing);
            }
        } else {
            if (getBottomText() == null || !getBottomText().equals("")) {
                setBottomText(0);
            }
            if (getAttributeResourceId() != DrawableIds.hw_record_normal) {
                setAttributeResourceId(DrawableIds.hw_record_normal);
            }
        }

        invalidate();
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the rest of the gesture keeps arriving here; a click fires
        // only on a press whose x lies within the circle's horizontal span.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > (getWidth() / 2f) - radius
                        && event.getX() < (getWidth() / 2f) + radius) {
                    performClick();
                }
                return true;
        }
        return true;
    }

    public interface OnProgressListener {
        void onFinish2();
    }
}
