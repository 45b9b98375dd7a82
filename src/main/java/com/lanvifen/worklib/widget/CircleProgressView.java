package com.lanvifen.worklib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.worklib.utils.DensityUtilsKt;

/**
 * 类CircleProgressView的实现描述：圆形进度条对应view
 */

public class CircleProgressView extends View {
    //region Property fields

    /**
     * The Text color.
     */
    private int textColor;
    /**
     * The Text size.
     */
    private float textSize;
    /**
     * The Bottom text size.
     */
    private float bottomTextSize;
    /**
     * The Bottom text color.
     */
    private int bottomTextColor;
    /**
     * The Finished stroke color.
     */
    private int finishedStrokeColor;
    /**
     * The Unfinished stroke color.
     */
    private int unfinishedStrokeColor;
    /**
     * The Max progress.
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
     * The Suffix.
     */
    private String suffixText = "%";
    /**
     * The Bottom text.
     */
    private String bottomText;
    /**
     * The Prefix.
     */
    private String prefixText = "";
    /**
     * The Center text.
     */
    private String centerText = null;
    /**
     * The Finished paint.
     */
    private Paint finishedPaint;
    /**
     * The Unfinished paint.
     */
    private Paint unfinishedPaint;
    /**
     * The Text paint.
     */
    private Paint textPaint;
    /**
     * The Bottom text paint.
     */
    private Paint bottomTextPaint;
    /**
     * The Finished oval.
     */
    private RectF finishedOval = new RectF();
    /**
     * The Unfinished oval.
     */
    private RectF unfinishedOval = new RectF();
    /**
     * The Center image.
     */
    private RectF centerImage = new RectF();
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
    private float circleMargin;  // 中间图片距离外圆之间的距离
    /**
     * The Half stroke.
     */
    private float halfStroke; // 画笔宽度的一半
    /**
     * The Radius.
     */
    private float radius; // 圆形的半径
    /**
     * The Progress listener.
     */
    private OnProgressListener progressListener;
    /**
     * The Center drawable id.
     */
    private int centerDrawableId; // 中间的图片
    /**
     * The Show center text.
     */
    private boolean showCenterText;
    /**
     * The Show bottom text.
     */
    private boolean showBottomText;
    /**
     * The Bottom space.
     */
    private float bottomSpace;
    /**
     * The Default finished color.
     */
    private final int defaultFinishedColor = Color.rgb(204, 204, 204);
    /**
     * The Default bottom text color.
     */
    private final int defaultBottomTextColor = Color.rgb(66, 145, 241);
    /**
     * The Default text color.
     */
    private final int defaultTextColor = Color.rgb(66, 145, 241);
    /**
     * The Default size.
     */
    private final int defaultSize = DensityUtilsKt.dpToPx(20.0f, getContext());
    /**
     * The Default stroke width.
     */
    private final float defaultStrokeWidth = DensityUtilsKt.dpToPx(2.0f, getContext());
    /**
     * The Default text size.
     */
    private final float defaultTextSize = DensityUtilsKt.spToPx(18.0f, getContext());
    /**
     * The Default bottom text size.
     */
    private final float defaultBottomTextSize = DensityUtilsKt.spToPx(18.0f, getContext());
    //endregion

    /**
     * Get attribute resource id.
     *
     * @return the int
     */
    public int getAttributeResourceId() {
        return centerDrawableId;
    }

    /**
     * Set attribute resource id.
     *
     * @param attributeResourceId the attribute resource id
     */
    public void setAttributeResourceId(int attributeResourceId) {
        this.centerDrawableId = attributeResourceId;
    }

    /**
     * Get bottom text.
     *
     * @return the string
     */
    public String getBottomText() {
        return bottomText;
    }

    /**
     * Set bottom text.
     *
     * @param bottomText the bottom text
     */
    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    /**
     * Sets bottom text.
     *
     * @param id the id
     */
    public void setBottomText(int id) {
        // Ids of 0 or less give empty text, and onDraw skips empty bottom text.
        this.bottomText = null;
        if (id > 0) {
            this.bottomText = getContext().getResources().getString(id);
        } else {
            this.bottomText = "";
        }
        invalidate();
    }

    /**
     * Get bottom text color int.
     *
     * @return the int
     */
    public int getBottomTextColor() {
        return bottomTextColor;
    }

    /**
     * Set bottom text color.
     *
     * @param bottomTextColor the bottom text color
     */
    public void setBottomTextColor(int bottomTextColor) {
        this.bottomTextColor = bottomTextColor;
        invalidate();
    }

    /**
     * Get bottom text size float.
     *
     * @return the float
     */
    public float getBottomTextSize() {
        return bottomTextSize;
    }

    /**
     * Set bottom text size.
     *
     * @param bottomTextSize the bottom text size
     */
    public void setBottomTextSize(float bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
        invalidate();
    }

    /**
     * Get finished stroke color int.
     *
     * @return the int
     */
    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    /**
     * Set finished stroke color.
     *
     * @param finishedStrokeColor the finished stroke color
     */
    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        finishedPaint.setColor(finishedStrokeColor);
        invalidate();
    }

    /**
     * Get finished stroke width float.
     *
     * @return the float
     */
    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    /**
     * Set finished stroke width.
     *
     * @param finishedStrokeWidth the finished stroke width
     */
    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        this.finishedStrokeWidth = finishedStrokeWidth;
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        invalidate();
    }

    /**
     * Get max int.
     *
     * @return the int
     */
    public int getMax() {
        return max;
    }

    /**
     * Set max.
     *
     * @param max the max
     */
    public void setMax(int max) {
        // A non-positive max is ignored and the previous value is kept. getProgressAngle divides
        // by max and setProgress takes it as a modulus.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Get prefix text string.
     *
     * @return the string
     */
    public String getPrefixText() {
        return prefixText;
    }

    /**
     * Set prefix text.
     *
     * @param prefixText the prefix text
     */
    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        invalidate();
    }

    /**
     * Get progress float.
     *
     * @return the float
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Set progress.
     *
     * @param progress the progress
     */
    public void setProgress(float progress) {
        // Rounds up and snaps anything above 98% of max to max. Example: with max 100, 98.2
        // becomes 99, then 100; with max 200, 150 stays 150. Negative values are kept as they
        // are.
        this.progress = (int) Math.ceil(progress);
        if (this.progress > getMax() * 98 / 100) {
            this.progress = getMax();
        }
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
    }

    /**
     * Set prepared.
     *
     * @param countMs 倒计时总时长（毫秒）
     */
    public void setPrepared(final long countMs) {
        // Non-positive durations are ignored.
        if (countMs <= 0) return;
        // Re-applies the current progress through the same rounding rules and redraws.
        setProgress(progress);
        // 间隔1%
        new CountDownTimer(countMs, countMs / 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed share as a percentage. Example: countMs 5000 with 3000 left gives 40.
                float p = (countMs - millisUntilFinished) / (float) countMs * 100;
                setProgress(p);
            }

            @Override
            public void onFinish() {
                // The listener is optional, and completion is silent without one.
                if (progressListener == null) return;
                progressListener.onComplete();
            }
        }.start();
    }

    /**
     * Get starting degree int.
     *
     * @return the int
     */
    public int getStartingDegree() {
        return startingDegree;
    }

    /**
     * Set starting degree.
     *
     * @param startingDegree the starting degree
     */
    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    /**
     * Get suffix text string.
     *
     * @return the string
     */
    public String getSuffixText() {
        return suffixText;
    }

    /**
     * Set suffix text.
     *
     * @param suffixText the suffix text
     */
    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    /**
     * Get text string.
     *
     * @return the string
     */
    public String getText() {
        return centerText;
    }

    /**
     * Sets center text.
     *
     * @param text the text
     */
    public void setText(String text) {
        this.centerText = text;
        invalidate();
    }

    /**
     * Get text color int.
     *
     * @return the int
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Sets text color.
     *
     * @param textColor the text color
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * Get text size float.
     *
     * @return the float
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Sets text size.
     *
     * @param textSize the text size
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textPaint != null) textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Get unfinished stroke color int.
     *
     * @return the int
     */
    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    /**
     * Sets unfinished stroke color.
     *
     * @param unfinishedStrokeColor the unfinished stroke color
     */
    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        unfinishedPaint.setColor(unfinishedStrokeColor);
        invalidate();
    }

    /**
     * Get unfinished stroke width float.
     *
     * @return the float
     */
    public float getUnfinishedStrokeWidth() {
        return unfinishedStrokeWidth;
    }

    /**
     * Sets unfinished stroke width.
     *
     * @param unfinishedStrokeWidth the unfinished stroke width
     */
    public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
        this.unfinishedStrokeWidth = unfinishedStrokeWidth;
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
        invalidate();
    }

    /**
     * Gets progress angle.
     *
     * @return the progress angle
     */
    private float getProgressAngle() {
        // Example: progress 25, max 100 gives 90 degrees.
        return getProgress() / (float) max * 360f;
    }

    /**
     * Sets on progress listener.
     *
     * @param progressListener the progress listener
     */
    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Sets show center text.
     *
     * @param showCenterText the show center text
     */
    public void setShowCenterText(boolean showCenterText) {
        // Sets the flag and does not redraw. textPaint is created here if initPaints did not
        // create it at construction.
        this.showCenterText = showCenterText;
        if (showCenterText && textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }
    }

    //region interface OnProgressListener

    public interface OnProgressListener {
        /**
         * 倒计时完成后进行额外动作
         */
        void onComplete();
    }
    //endregion

    /**
     * Instantiates a new Circle progress view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Circle progress view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes must run before initPaints, because the paints are built from the colors
        // and widths it reads. The TypedArray is recycled once read.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0);
        readAttributes(attributes);
        attributes.recycle();
        initPaints();
    }

    /**
     * onMeasure()中调用
     *
     * @param measureSpec the measure spec
     * @return the int
     */
    private int measureDimension(int measureSpec) {
        // EXACTLY uses the given size. AT_MOST uses 20dp capped by the limit. UNSPECIFIED uses
        // 20dp.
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
        finishedStrokeColor = attributes.getColor(R.styleable.CircleProgressView_finished_color, defaultFinishedColor);
        // The unfinished arc defaults to fully transparent, so only the finished arc shows unless
        // a color is set.
        unfinishedStrokeColor = attributes.getColor(R.styleable.CircleProgressView_unfinished_color, 0x00000000);

        finishedStrokeWidth = attributes.getDimension(R.styleable.CircleProgressView_finished_stroke_width, defaultStrokeWidth);
        unfinishedStrokeWidth = attributes.getDimension(R.styleable.CircleProgressView_unfinished_stroke_width, defaultStrokeWidth);

        centerDrawableId = attributes.getResourceId(R.styleable.CircleProgressView_center_drawable, 0);

        // The default of 5 is in raw pixels, not dp.
        circleMargin = attributes.getDimension(R.styleable.CircleProgressView_circle_margin, 5);

        // drawArc measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
        startingDegree = attributes.getInt(R.styleable.CircleProgressView_starting_degree, -90);

        // setMax must come first, because setProgress uses getMax as a modulus.
        setMax(attributes.getInt(R.styleable.CircleProgressView_max, 100));
        setProgress(attributes.getFloat(R.styleable.CircleProgressView_progress, 0));

        showCenterText = attributes.getBoolean(R.styleable.CircleProgressView_show_center_text, true);
        // Center text attributes are read only when center text is shown. Otherwise textColor and
        // textSize stay 0.
        if (showCenterText) {
            // Each text is replaced only if its attribute is present, so "%" and "" stay the
            // defaults.
            if (attributes.getString(R.styleable.CircleProgressView_prefix_text) != null) {
                prefixText = attributes.getString(R.styleable.CircleProgressView_prefix_text);
            }
            if (attributes.getString(R.styleable.CircleProgressView_suffix_text) != null) {
                suffixText = attributes.getString(R.styleable.CircleProgressView_suffix_text);
            }
            if (attributes.getString(R.styleable.CircleProgressView_center_text) != null) {
                centerText = attributes.getString(R.styleable.CircleProgressView_center_text);
            }

            textColor = attributes.getColor(R.styleable.CircleProgressView_center_text_color, defaultTextColor);
            textSize = attributes.getDimension(R.styleable.CircleProgressView_center_text_size, defaultTextSize);
        }

        showBottomText = attributes.getBoolean(R.styleable.CircleProgressView_show_bottom_text, true);
        if (showBottomText) {
            bottomTextSize = attributes.getDimension(R.styleable.CircleProgressView_bottom_text_size, defaultBottomTextSize);
            bottomTextColor = attributes.getColor(R.styleable.CircleProgressView_bottom_text_color, defaultBottomTextColor);
            bottomText = attributes.getString(R.styleable.CircleProgressView_bottom_text);
        }
    }

    /**
     * 初始化画笔
     */
    protected void initPaints() {
        // Text paints exist only for parts enabled at construction. onDraw uses them only behind
        // the same flags.
        if (showCenterText) {
            textPaint = new TextPaint();
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }
        if (showBottomText) {
            bottomTextPaint = new TextPaint();
            bottomTextPaint.setColor(bottomTextColor);
            bottomTextPaint.setTextSize(bottomTextSize);
            bottomTextPaint.setAntiAlias(true);
        }

        finishedPaint = new Paint();
        finishedPaint.setColor(finishedStrokeColor);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);

        unfinishedPaint = new Paint();
        unfinishedPaint.setColor(unfinishedStrokeColor);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setAntiAlias(true);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (centerDrawableId != 0) {
            // The bitmap is inset by circleMargin inside the ring, and the space for bottom text
            // is left out.
            centerImage.set(getWidth() / 2f - radius + circleMargin, halfStroke + circleMargin, getWidth() / 2f + radius - circleMargin, getHeight() - bottomSpace - halfStroke - circleMargin);
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), centerDrawableId), null, centerImage, null);
        }

        // The ring starts halfStroke from the top so the stroke stays inside the view.
        finishedOval.set(getWidth() / 2f - radius, halfStroke, getWidth() / 2f + radius, getHeight() - bottomSpace - halfStroke);
        unfinishedOval.set(getWidth() / 2f - radius, halfStroke, getWidth() / 2f + radius, getHeight() - bottomSpace - halfStroke);
        // The finished arc covers the progress angle, and the unfinished arc covers the rest, so
        // together they span 360 degrees.
        canvas.drawArc(finishedOval, getStartingDegree(), getProgressAngle(), false, finishedPaint);
        canvas.drawArc(unfinishedOval, getStartingDegree() + getProgressAngle(), 360 - getProgressAngle(), false, unfinishedPaint);

        if (showCenterText) {
            // With no explicit center text, it shows prefix, progress and suffix, for example
            // "75%".
            String text = this.centerText == null ? prefixText + progress + suffixText : this.centerText;
            // Ascent is negative, so this sum is minus the text height. Example: ascent -40,
            // descent 10 gives -30, which puts the baseline 15 below the middle of the ring area.
            float textHeight = textPaint.descent() + textPaint.ascent();
            float textBaseX = (getWidth() - textPaint.measureText(text)) / 2.0f;
            float textBaseY = (getHeight() - bottomSpace - textHeight) / 2.0f;
            canvas.drawText(text, textBaseX, textBaseY, textPaint);
        }

        if (showBottomText && !TextUtils.isEmpty(getBottomText())) {
            // Re-applied on each draw so that setBottomTextSize takes effect.
            bottomTextPaint.setTextSize(bottomTextSize);
            float bottomTextBaseX = (getWidth() - bottomTextPaint.measureText(getBottomText())) / 2.0f;
            // Places the baseline so descenders end at the bottom edge.
            float bottomTextBaseY = getHeight() - bottomTextPaint.descent();
            canvas.drawText(getBottomText(), bottomTextBaseX, bottomTextBaseY, bottomTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = measureDimension(widthMeasureSpec);
        final int height = measureDimension(heightMeasureSpec);

        setMeasuredDimension(width, height);

        if (showBottomText) {
            // With bottom text, a quarter of the height is reserved below the ring. Without it,
            // bottomSpace stays 0.
            bottomSpace = getMeasuredHeight() / 4.0f;
        }

        // Half the wider stroke, so the thicker arc fits inside the bounds. Example: 200x200 with
        // bottom text and a 4px stroke gives bottomSpace 50 and radius min(73, 98) = 73.
        halfStroke = Math.max(finishedStrokeWidth, unfinishedStrokeWidth) / 2.0f;
        radius = Math.min((getMeasuredHeight() - bottomSpace) / 2.0f - halfStroke,
                getMeasuredWidth() / 2.0f - halfStroke);
    }
}
