/*
 * An image view that draws a circular progress arc over its image and switches between loading,
 * idle, record and playing-animation icons. setPlayProgress starts a CountDownTimer that turns
 * elapsed time into a 0–100 percent. setProgress stores that value and invalidates, and onDraw
 * sweeps the arc clockwise from the top in proportion to progress over maxProgress. reset and stop
 * clear the animation, drop the timer and return the arc to zero.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.util.CommonUtilsKt;

public class PlayerCircleProgressBar extends AppCompatImageView {
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 6;
    private boolean ekStyle;
    private Context context;
    private int duration;
    private CountDownTimer timer;
    private int percent = 0;

    RectF arcRect = new RectF();
    Paint paint = new Paint();

    public PlayerCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PlayerProgressBar);
        String style = attributes.getString(0);
        // Only the exact string "ek" at index 0 of the PlayerProgressBar styleable selects the
        // green arc; any other value, or none, keeps the default blue.
        if ("ek".equals(style)) ekStyle = true;
        attributes.recycle();
    }

    public void reset() {
        clearAnimation();
        if (timer != null) {
            // cancel after the finish step stops further ticks, so the arc is not redrawn after
            // the reset.
            timer.onFinish();
            timer.cancel();
            timer = null;
        }
        percent = 0;
        setProgress(percent);
    }

    public void showLoading() {
        setImageResource(R.drawable.ic_hw_play_progress);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.icon_rorate);
        // The rotation stays attached until clearAnimation runs in reset, startAudioAnimation or
        // setPlayProgress.
        setAnimation(animation);
    }

    public void showIdleIcon() {
        setImageResource(R.drawable.ic_hw_play_o_normal);
    }

    public void showRecordIcon() {
        setImageResource(R.drawable.ic_hw_play_r_normal);
    }

    public void startAudioAnimation() {
        clearAnimation();
        setImageResource(R.drawable.anim_audio_playing);
        // start is called only when the drawable loaded from the resource really is an
        // AnimationDrawable.
        if (getDrawable()instanceof AnimationDrawable){
            ((AnimationDrawable)getDrawable()).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Drawing uses the shorter side so the arc stays circular, e.g. a 200×150 view draws in a
        // 150×150 square.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        int device_scale = CommonUtilsKt.dpToPx(2);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // With strokeWidth 6, integer halving gives 3, so the rect spans 3 to side minus 3. The
        // inset below then adds the 2 dp pixel size times 3 on every side.
        arcRect.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);

        int inset = device_scale * (int) (strokeWidth / 2 + 0.5f);


        arcRect.inset(inset, inset);

        paint.setColor(Color.rgb(136, 229, 255));

        if (ekStyle) paint.setColor(Color.rgb(213, 253, 209));

        // Start angle -90 is the top of the circle; e.g. progress 25 of 100 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(arcRect, -90, ((float) progress / maxProgress) * 360, false, paint);
    }

    public void setPlayProgress(int durationtemp) {
        AppLog.logError("PlayerCircleProgressBar",  "setPlayProgress: duration--------------------> " + durationtemp);
        clearAnimation();
        // A non-positive argument keeps the duration from an earlier call, so a repeat call
        // restarts with the last known length.
        if (durationtemp > 0) {
            this.duration = durationtemp;
        }
        try {
            percent = 0;
            setProgress(percent);
            if (timer != null) {
                timer.cancel();
            }
            // Ticks come every hundredth of the duration, e.g. 5000 ms ticks every 50 ms. A tick
            // with 2500 ms left gives (5000 - 2500) / 5000 * 100 = 50.
            timer = new CountDownTimer(this.duration, this.duration / 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    percent = (int) (((float) duration - millisUntilFinished) / (float) duration * 100);
                    setProgress(percent);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }catch (Exception e){
            AppLog.logError("PlayerCircleProgressBar", "setPlayProgress: Exception--------------------> " + e.toString());
        }
    }


    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }


    public void stop() { reset(); }
}
