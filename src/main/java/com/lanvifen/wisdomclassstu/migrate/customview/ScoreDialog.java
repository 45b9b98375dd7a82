/*
 * Shows a centered, 320 dp wide score dialog with a dimmed backdrop, a styled confirm button, a
 * message and one star image per star. The constructor sets the content view first, then sizes the
 * window, then fills the views, because both later steps need the inflated layout and window. The
 * confirm button dismisses the dialog, and show is guarded so nothing opens over a finishing
 * Activity.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.homework.parse.ButtonStyler;
import com.lanvifen.wisdomclassstu.util.CommonUtilsKt;

public class ScoreDialog extends Dialog {
    /**
     * The default of 4 is always replaced by the constructor's argument.
     */
    private int starCount = 4;
    private Activity activity;

    public ScoreDialog(@NonNull Activity context, int starCount) {
        super(context, R.style.VipDialog);
        this.starCount = starCount;
        this.activity = context;
        setContentView(R.layout.dialog_wisdom_score);
        setupWindow(context);
        setupViews(context);
    }

    private void setupWindow(@NonNull Activity context) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is fixed at 320 dp converted to pixels, and the height follows the content.
        attributes.width = CommonUtilsKt.dpToPx(320);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setDimAmount(0.75f);
    }

    private void setupViews(Activity context) {
        TextView confirmBtn = findViewById(R.id.tv_wisdom_score_ok);
        TextView txtContent = findViewById(R.id.tv_wisdom_score_content);
        LinearLayout layoutStar = findViewById(R.id.layout_wisdom_score_stars);

        ButtonStyler.applyButtonStyle(
                context,
                confirmBtn,
                R.color.white,
                R.color.white,
                R.color.colorPrimary,
                R.color.colorPrimaryPressed,
                10
        );

        // Only counts 4 and 5 set a message; any other count keeps the layout's own text.
        if (starCount == 4) txtContent.setText("真棒，老师给了你四星好评！");
        if (starCount == 5) txtContent.setText("哇，老师给了你五星最高评价！");

        // One ImageView is added per star, in order; e.g. 5 adds five stars, and zero or a
        // negative count adds none.
        for (int i = 0; i < starCount; i++) {
            ImageView img = new ImageView(context);
            img.setImageResource(R.mipmap.ic_wisdom_star);
            layoutStar.addView(img);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // While the Activity is finishing, show returns without adding a window for it.
        if (activity.isFinishing()) return;
        super.show();
    }
}
