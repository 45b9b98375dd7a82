/*
 * An image view that draws a circular progress arc and runs one CountDownTimer at a time, for a
 * countdown, a recording or a playback. Each start cancels the previous timer, returns the arc to
 * zero and drives percent from elapsed time. On finish it resets the arc and sends a Message: code
 * 123 from startCountdown, 124 from startRecording and 121 from setPlayRecordDuration. Playback
 * reads the duration, Handler and tag stored by setCallback, so that call must come first.
 * finishCountdown ends a running timer early by running its finish step itself.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvifen.wisdomclassstu.R;

public class PlayerProgressBar extends AppCompatImageView {
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 6;
    private String style;
    private CountDownTimer timer;
    private int duration;
    private long remaining = 0;
    private Handler handler;
    private int percent = 0;

    RectF arcRect = new RectF();
    Paint paint = new Paint();
    /**
     * Sent as message.obj when the playback timer finishes.
     */
    private boolean callbackTag;

    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PlayerProgressBar);
        // The style string read here picks the arc color in onDraw.
        style = attributes.getString(0);
        attributes.recycle();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void startCountdown(Handler handler, final int duration, final boolean tag) {
        try {
            percent = 0;
            setProgress(percent);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // The tag is returned unchanged as message.obj, so the receiver gets back the value it
            // passed for this run.
            timer = new CountDownTimer(duration, duration / 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    percent = (int) (((float) duration - millisUntilFinished) / (float) duration * 100);
                    setProgress(percent);
                }

                @Override
                public void onFinish() {
                    percent = 0;
                    setProgress(percent);
                    Message message = new Message();
                    message.what = 123;
                    // The field is cleared only if it still refers to this timer, so a newer timer
                    // started in the meantime is not dropped.
                    if (timer == this) {
                        timer = null;
                    }
                    message.obj = tag;
                    handler.sendMessage(message);
                }
            }.start();
        } catch (Exception e) {
        }
    }

    public void setCallback(Handler handler, int durationtemp, boolean flag) {
        this.duration = durationtemp;
        this.handler = handler;
        this.callbackTag = flag;
    }

    public void startRecording(Handler handler, int durationtemp, final boolean tag) {
        percent = 0;
        // Recordings last at least 1500 ms: e.g. 800 becomes 1500, while 4000 stays 4000.
        durationtemp = (durationtemp < 1500) ? 1500 : durationtemp;
        setProgress(percent);
        setImageResource(R.drawable.ic_hw_recording);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        final int duration = durationtemp;
        timer = new CountDownTimer(duration, duration / 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The time still remaining at the last tick. It is not reset between
                // recordings, so a run with no tick reuses the old value.
                remaining = millisUntilFinished;
                percent = (int) (((float) duration - millisUntilFinished) / (float) duration * 100);
                setProgress(percent);
            }

            @Override
            public void onFinish() {
                percent = 0;
                setProgress(percent);
                setImageResource(R.drawable.ic_hw_record_normal);
                // Elapsed time is the duration minus the time left at the last tick; e.g. a 3000
                // ms recording whose last tick saw 40 ms left reports arg1 = 2960.
                long time = duration - remaining;
                Message message = new Message();
                message.what = 124;
                if (timer == this) {
                    timer = null;
                }
                message.obj = tag;
                message.arg1 = (int) time;
                handler.sendMessage(message);
            }
        }.start();
    }

    public void finishCountdown() {
        if (timer != null) {
            // The field is cleared before onFinish runs, so the timer == this check there finds
            // null and leaves it alone. cancel afterwards stops the timer from finishing a second
            // time by itself. For a recording this sends code 124 with the time up to the last
            // tick, e.g. 1200 when stopped after a tick at 1800 ms left of 3000.
            CountDownTimer spent = timer;
            timer = null;
            spent.onFinish();
            spent.cancel();
        }
        percent = 0;
        setProgress(percent);


    }

    /**
     * Unlike finishCountdown, this cancels without running the finish step, so no message is sent;
     * it also restores the normal record icon.
     */
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        percent = 0;
        setProgress(percent);
        setImageResource(R.drawable.ic_hw_record_normal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The arc is drawn in a square of the shorter side, as in the circular bar.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        int device_scale = com.lanvifen.wisdomclassstu.util.CommonUtilsKt.dpToPx(2.0F);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        arcRect.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);

        int inset = device_scale * (int) (strokeWidth / 2 + 0.5f);


        arcRect.inset(inset, inset);

        // "ek" selects pale green, "exam" a deeper blue, and any other style, including null, the
        // light blue default.
        if ("ek".equals(style)) {
            paint.setColor(Color.rgb(213, 253, 209));
        } else if ("exam".equals(style)) {
            paint.setColor(Color.rgb(5, 180, 230));
        } else {
            paint.setColor(Color.rgb(136, 229, 255));
        }

        canvas.drawArc(arcRect, -90, ((float) progress / (float) maxProgress) * 360.0f, false, paint);
    }

    /**
     * maxProgress only scales the sweep, while percent is always 0–100; e.g. a max of 200 makes a
     * full 100 percent draw a half circle.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setPlayRecordDuration(int durationtemp) {
        // A non-positive argument keeps the duration from setCallback or an earlier call.
        if (durationtemp > 0) {
            this.duration = durationtemp;
        }
        try {
            percent = 0;
            setProgress(percent);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new CountDownTimer(this.duration, this.duration / 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    percent = (int) (((float) duration - millisUntilFinished) / (float) duration * 100);
                    setProgress(percent);
                }

                @Override
                public void onFinish() {
                    percent = 0;
                    setProgress(percent);
                    final Message message = new Message();
                    message.what = 121;
                    if (timer == this) {
                        timer = null;
                    }
                    message.obj = callbackTag;
                    // Without a Handler from setCallback, playback ends after resetting the arc
                    // and sends nothing.
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } catch (Exception e) {
        }

    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * postInvalidate queues the redraw, so this may be called off the UI thread, unlike
     * setProgress, whose invalidate must run on it.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }



    // The forms the screens call.
    public void stop() { finishCountdown(); }
    /**
     * stop and stopProgress finish early and still send the finish message, while resetProgress
     * cancels silently.
     */
    public void stopProgress() { finishCountdown(); }
    public void resetProgress() { reset(); }
    public void start(Handler handler, int duration, boolean tag) { startRecording(handler, duration, tag); }
    /**
     * startPlaying only stores the Handler, duration and tag; the arc moves once
     * setPlayRecordDuration is called.
     */
    public void startPlaying(Handler handler, int duration, boolean tag) { setCallback(handler, duration, tag); }
}
