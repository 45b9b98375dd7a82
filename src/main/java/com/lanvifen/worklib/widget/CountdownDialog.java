/*
 * A non-cancelable dialog that shows a short image countdown and then reports that it is done. The
 * constructor binds the views and loads the number images; showStage picks which views are
 * visible, and startCountdown runs a timer that swaps the number image on each tick, then calls
 * the listener and dismisses the dialog. The timer is kept in a field so that detaching the window
 * can cancel it.
 */
package com.lanvifen.worklib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resource.DrawableIds;
import app.resource.LayoutRes;
import app.resource.StyleRes;
import app.resource.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 *  "全局 公用 倒计时弹窗"
 */
public class CountdownDialog extends Dialog {

    private TextView requireNumberText;
    private TextView tip1Text;
    private TextView tip2Text;
    private ImageView headImage;
    private ImageView numberImage;

    /**
     * Holds the images for 1, 2 and 3 in that order; onTick reads it from the end, so the order of
     * the add calls decides which image is shown first.
     */
    private List<Integer> countdownImageIds = new ArrayList<>();
    private OnCountdownFinishListener finishListener;
    private CountDownTimer timer;

    /**
     * Next list index to show. It counts down from the last entry and startCountdown does not
     * reset it, so a second run continues from whatever value the first one left.
     */
    int countdownIndex = 2;

    /**
     * finishListener must be non-null if startCountdown is used, because onFinish calls it without
     * a check.
     */
    public CountdownDialog(@NonNull Context context, OnCountdownFinishListener finishListener) {
        super(context, StyleRes.Dialog_Theme);
        this.finishListener = finishListener;
        initViews();
    }

    private void initViews() {
        setContentView(LayoutRes.widget_dialog_countdown);
        requireNumberText = findViewById(ViewIds.tv_require_number);
        tip1Text = findViewById(ViewIds.tv_tip1);
        tip2Text = findViewById(ViewIds.tv_tip2);
        headImage = findViewById(ViewIds.iv_head);
        numberImage = findViewById(ViewIds.iv_show_number);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        countdownImageIds.add(DrawableIds.ic_countdown_1);
        countdownImageIds.add(DrawableIds.ic_countdown_2);
        countdownImageIds.add(DrawableIds.ic_countdown_3);
    }

    /**
     * Each stage sets the visibility of the views explicitly, and values other than 1 to 4 change
     * nothing; the fake-bold flag that stage 3 sets on tip1 is not cleared by any stage.
     */
    public void showStage(int stage) {
        switch (stage) {
            case 1:
                numberImage.setVisibility(View.VISIBLE);
                requireNumberText.setVisibility(View.GONE);
                tip1Text.setVisibility(View.GONE);
                tip2Text.setVisibility(View.GONE);
                headImage.setVisibility(View.GONE);
                break;
            case 2:
                numberImage.setVisibility(View.VISIBLE);
                requireNumberText.setVisibility(View.VISIBLE);
                tip1Text.setVisibility(View.GONE);
                tip2Text.setVisibility(View.GONE);
                headImage.setVisibility(View.GONE);
                break;
            case 3:
                numberImage.setVisibility(View.VISIBLE);
                requireNumberText.setVisibility(View.GONE);
                tip1Text.setVisibility(View.VISIBLE);
                tip1Text.getPaint().setFakeBoldText(true);
                tip2Text.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
                break;
            case 4:
                headImage.setVisibility(View.VISIBLE);
                tip1Text.setVisibility(View.VISIBLE);
                tip2Text.setVisibility(View.VISIBLE);
                requireNumberText.setVisibility(View.GONE);
                numberImage.setVisibility(View.GONE);
                break;
            default:
        }
    }

    public void startCountdown() {
        // Four seconds with one-second ticks. CountDownTimer ticks right after start, so the ticks
        // show index 2, 1 and 0 (images 3, 2, 1), and any later tick has a negative index that the
        // bounds check skips.
        timer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int index = countdownIndex--;
                if (index >= 0 && index < countdownImageIds.size())
                    numberImage.setBackgroundResource(countdownImageIds.get(index));
            }

            @Override
            public void onFinish() {
                finishListener.onFinish3();
                dismiss();
            }
        };
        timer.start();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here keeps pending ticks and onFinish from reaching the listener or dismiss
        // once the window is gone.
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface OnCountdownFinishListener {
        void onFinish3();
    }

}
