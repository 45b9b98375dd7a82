/*
 * Shows a full-screen dialog with a dimmed backdrop that cannot be cancelled, and whose exit text
 * dismisses it.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;

public class NetErrorDialog extends Dialog {
    private TextView continueText, exitText;


    /**
     * An Activity is needed because its WindowManager supplies the display height used as the
     * window's y offset.
     */
    public NetErrorDialog(final Activity context) {
        super(context, R.style.FullScreenDia);
        setContentView(R.layout.dialog_net_error);
        continueText = (TextView) findViewById(R.id.hw_pause_continue_tv);
        exitText = (TextView) findViewById(R.id.hw_pause_exit_tv);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setDimAmount(0.75f);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.x = 0;
        attributes.y = context.getWindowManager().getDefaultDisplay().getHeight();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // setLayout applies the full-screen size to the window, matching the width and height
        // written into the attributes above.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // With back-cancel and outside touches turned off, this click is the only dismissal this
        // class sets up.
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
