/*
 * Drives a CountdownDialog's image through the starter that created it. Each tick picks an image
 * from the time left, and the finish step optionally checks the volume, notifies the dialog's
 * Handler and closes the dialog.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.os.CountDownTimer;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.VolumeChecker;

class CountdownTicker extends CountDownTimer {
    final CountdownStarter starter;

    CountdownTicker(CountdownStarter starter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.starter = starter;
    }

    public void onFinish() {
        if (this.starter.isShow) {
            new VolumeChecker(this.starter.dialog.activity).checkVolume();
        }
        // The handler is non-null here because showEndState only posts a starter when it has one;
        // code 20018 is sent before the dismissal.
        this.starter.dialog.handler.sendEmptyMessage(20018);
        if (this.starter.dialog.activity != null && !this.starter.dialog.activity.isFinishing() && this.starter.dialog.isShowing()) {
            this.starter.dialog.dismiss();
        }
    }

    public void onTick(long millisUntilFinished) {
        AppLog.logError("CountDownTimer", "mill=====================?>" + millisUntilFinished);
        // For example, a tick with 3500 ms left shows the three image, 2500 shows two, and 1500 or
        // less shows one.
        if (millisUntilFinished > 3000) {
            this.starter.dialog.countdownImage.setImageResource(R.mipmap.hw_count3_icon);
        } else if (millisUntilFinished >= 2000) {
            this.starter.dialog.countdownImage.setImageResource(R.mipmap.hw_count2_icon);
        } else {
            this.starter.dialog.countdownImage.setImageResource(R.mipmap.hw_count1_icon);
        }
    }
}
