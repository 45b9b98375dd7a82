/*
 * Shows a centered dialog that cannot be cancelled and has a dimmed backdrop. It plays a
 * three-two-one image countdown and can first show a fixed end-of-reading message. showEndState
 * decides whether the end texts appear. It then either dismisses at once, when there is no
 * Handler, or schedules the countdown on the Handler. The handler and activity fields are
 * package-visible because CountdownTicker reads them while the countdown runs.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper;

public class CountdownDialog extends Dialog {
    ImageView countdownImage;
    Handler handler;
    Activity activity;
    private TextView endTitle;
    private TextView endMessage;

    public CountdownDialog(final Handler handler, Context context) {
        super(context,R.style.CustomProgressDialog);
        this.setContentView(R.layout.dialog_countdown_textview);
        this.handler = handler;
        // The context must be an Activity, because this cast throws otherwise. It is kept so later
        // dismissals can check that the Activity is not finishing.
        activity = (Activity) context;
        countdownImage = (ImageView) findViewById(R.id.countdown_iv);
        endTitle = (TextView) findViewById(R.id.tv_end);
        endMessage = (TextView) findViewById(R.id.tv_end_message);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.getWindow().setDimAmount(0.75f);
        WindowManager.LayoutParams attributes=this.getWindow().getAttributes();
        // Width is 80 pixels less than ClassHelper.screenWidth, and the height follows the
        // content.
        attributes.width = ClassHelper.screenWidth-80;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public void showEndState(boolean isShow) {
        // A true argument hides the end title and message, and false shows them with fixed text.
        if (isShow) {
            endTitle.setVisibility(View.GONE);
            endMessage.setVisibility(View.GONE);
        } else {
            endTitle.setVisibility(View.VISIBLE);
            endMessage.setVisibility(View.VISIBLE);
            endTitle.setText("领读结束");
            endMessage.setText("下面需要你自己来读一遍~");
        }

        // With no Handler no countdown can run, so the dialog closes right away, but only while
        // its Activity is alive and the dialog is still showing.
        if (handler == null) {
            if (activity != null && !activity.isFinishing() && this.isShowing()) {
                this.dismiss();
            }
            return;
        }
        // The countdown starts one second after this call, when CountdownStarter runs a 4000 ms
        // ticker with 1000 ms steps.
        handler.postDelayed(new CountdownStarter(this, isShow), 1000);
    }
}
