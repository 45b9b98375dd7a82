package com.lanvifen.worklib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.worklib.utils.DensityUtilsKt;

/**
 * 类CircleProgressViewPortrait的实现描述：带中间图片的圆形进度条
 */
public class CircleProgressViewPortrait extends View {

    /**
     * The Finished stroke color.
     */
    private int finishedStrokeColor;
    /**
     * The Max.
     */
    private int max;
    /**
     * The Finished stroke width.
     */
    private float finishedStrokeWidth;
    /**
     * The Unfinished stroke width.
     */
    private float unfinishedStrokeWidth;
    /**
     * The Paint.
     */
    private Paint paint;

    /**
     * The Arc rect.
     */
    private RectF arcRect = new RectF();
    /**
     * The Center image rect.
     */
    private RectF centerImageRect = new RectF();
    /**
     * The Progress.
     */
    private int progress = 0;
    /**
     * The Starting degree.
     */
    private int startingDegree;// 从哪个角度开始画线
    /**
     * The Circle margin.
     */
    private float circleMargin;  // 圆弧与中间图片之间的距离
    /**
     * The Half stroke.
     */
    private float halfStroke; // 画笔宽度
    /**
     * The Radius.
     */
    private float radius; // 圆形的半径
    /**
     * The Center drawable id.
     */
    private int centerDrawableId = 0; // 中间的图片
    /**
     * The Default finished color.
     */
    private final int defaultFinishedColor = Color.rgb(5, 180, 230);
    /**
     * The Default size.
     */
    private final int defaultSize = DensityUtilsKt.dpToPx(20.0f, getContext());
    /**
     * The Default stroke width.
     */
    private final float defaultStrokeWidth = DensityUtilsKt.dpToPx(2.0f, getContext());


    /**
     * Gets max.
     *
     * @return the max
     */
    public int getMax() {
        return max;
    }

    /**
     * Sets max.
     *
     * @param max the max
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Gets progress.
     *
     * @return the progress
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets progress.
     *
     * @param progress the progress
     */
    public void setProgress(float progress) {
        // Same rounding and snapping above 98% of max as CircleProgressView, and negative
        // results also become 0. Example: -3.5 rounds up to -3, then becomes 0.
        this.progress = (int) Math.ceil(progress);
        if (this.progress > getMax() * 98 / 100) {
            this.progress = getMax();
        }
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        if (this.progress < 0) {
            this.progress = 0;
        }
        invalidate();
    }

    /**
     * Gets starting degree.
     *
     * @return the starting degree
     */
    public int getStartingDegree() {
        return startingDegree;
    }


    /**
     * Gets progress angle.
     *
     * @return the progress angle
     */
    private float getProgressAngle() {
        // Example: progress 50, max 100 gives 180 degrees.
        return getProgress() / (float) max * 360f;
    }

    /**
     * Instantiates a new Circle progress view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CircleProgressViewPortrait(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Circle progress view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public CircleProgressViewPortrait(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes must run before initPaint, because the paint uses the color and width it
        // reads.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressViewPortrait, defStyleAttr, 0);
        readAttributes(attributes);
        attributes.recycle();
        initPaint();
    }

    /**
     * onMeasure()中调用
     *
     * @param measureSpec the measure spec
     * @return the int
     */
    private int measureDimension(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = defaultSize;
            if (mode == MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        }
        return result;
    }

    /**
     * 从Attributes中读取设置
     *
     * @param attributes the attributes
     */
    protected void readAttributes(TypedArray attributes) {
        finishedStrokeColor = attributes.getColor(R.styleable.CircleProgressViewPortrait_finished_color_portrait, defaultFinishedColor);

        finishedStrokeWidth = attributes.getDimension(R.styleable.CircleProgressViewPortrait_finished_stroke_width_portrait, defaultStrokeWidth);
        unfinishedStrokeWidth = attributes.getDimension(R.styleable.CircleProgressViewPortrait_unfinished_stroke_width_portrait, defaultStrokeWidth);

        centerDrawableId = attributes.getResourceId(R.styleable.CircleProgressViewPortrait_center_drawable_portrait, 0);

        // The default of 10 is in raw pixels, not dp.
        circleMargin = attributes.getDimension(R.styleable.CircleProgressViewPortrait_circle_margin_portrait, 10);

        startingDegree = attributes.getInt(R.styleable.CircleProgressViewPortrait_starting_degree_portrait, -90);

        // setMax must come first, because setProgress uses getMax as a modulus.
        setMax(attributes.getInt(R.styleable.CircleProgressViewPortrait_max_portrait, 100));
        setProgress(attributes.getFloat(R.styleable.CircleProgressViewPortrait_progress_portrait, 0));
    }

    /**
     * 初始化画笔
     */
    protected void initPaint() {

        // Only the finished width is applied to the paint. unfinishedStrokeWidth only affects
        // measuring.
        paint = new Paint();
        paint.setColor(finishedStrokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(finishedStrokeWidth);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (centerDrawableId != 0) {
            // The bitmap is 2 * radius wide, and it is inset vertically by the stroke plus
            // circleMargin.
            centerImageRect.set(getWidth() / 2f - radius, halfStroke + circleMargin, getWidth() / 2f + radius, getHeight() - halfStroke - circleMargin);
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), centerDrawableId), null, centerImageRect, null);
        }

        // The arc lies circleMargin outside the radius, so it rings the bitmap with that gap.
        arcRect.set(getWidth() / 2f - radius - circleMargin, halfStroke, getWidth() / 2f + radius + circleMargin, getHeight() - halfStroke);
        canvas.drawArc(arcRect, getStartingDegree(), getProgressAngle(), false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = measureDimension(widthMeasureSpec);
        final int height = measureDimension(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Unlike CircleProgressView, this is not halved. It holds the full width of the wider
        // stroke.
        halfStroke = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);

        // Example: 200x200, stroke 4, margin 10 gives radius 86, so the arc spans x 4 to 196.
        radius = Math.min(getMeasuredHeight() / 2.0f - halfStroke - circleMargin,
                getMeasuredWidth() / 2.0f - halfStroke - circleMargin);
    }
}
