/*
 * Shows a full-screen pause overlay that cannot be cancelled, with a continue action and an exit
 * action. Continue is reported to the caller's Handler as message code 30062, and exit runs the
 * listener the caller passed in. The dialog never dismisses itself, so the caller must close it in
 * response. hideExitButton lets a caller remove the exit choice after construction.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.homework.parse.TouchScaleHelper;

public class PausePlayDialog extends Dialog {
    private TextView continueText, exitText;


    public PausePlayDialog(final Activity context, final Handler handler, View.OnClickListener listener) {
        super(context, R.style.FullScreenDia);
        setContentView(R.layout.view_hw_pause);
        continueText = (TextView) findViewById(R.id.hw_pause_continue_tv);
        exitText = (TextView) findViewById(R.id.hw_pause_exit_tv);
        // Both texts get TouchScaleHelper's press effect before their click listeners are set.
        TouchScaleHelper.applyPressAnimation(continueText);
        TouchScaleHelper.applyPressAnimation(exitText);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setDimAmount(0.75f);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.x=0;
        attributes.y=context.getWindowManager().getDefaultDisplay().getHeight();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Message carrying only code 30062 is sent each tap; the handler passed in
                // must be non-null by the time continue is tapped.
                Message message = new Message();
                message.what = 30062;
                handler.sendMessage(message);
            }
        });
        exitText.setOnClickListener(listener);

    }

    public void hideExitButton() {
        // Hiding is skipped unless the exit view is currently visible, and GONE also frees its
        // layout space.
        if (exitText != null && exitText.getVisibility() == View.VISIBLE) {
            exitText.setVisibility(View.GONE);
        }
    }
}
