/*
 * Shows a centered notice dialog that cannot be cancelled and has a dimmed backdrop. Its title,
 * body and confirm button start with fixed reminder text that showDetails can replace. showDetails
 * rebuilds the body from parallel arrays of text segments and color strings. setConfirmListener
 * attaches the caller's action to the confirm button, so the caller decides what confirming does.
 */
package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;

public class HomeworkDetailDialog extends Dialog {
    private TextView titleText;
    private TextView contentText;
    private TextView confirmButton;

    public HomeworkDetailDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.setContentView(R.layout.vip_layout);
        titleText = (TextView) findViewById(R.id.id_tv_loadingmsg);
        confirmButton = (TextView) findViewById(R.id.vip_confirm_btn);
        contentText = (TextView) findViewById(R.id.id_loadingmsg);
        findViewById(R.id.content_sc);
        // This default text stays until showDetails overwrites it.
        contentText.setText("当前作业未做，暂无详情可看。下次要按时完成作业哦~");
        titleText.setText("提醒");
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.getWindow().setDimAmount(0.75f);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        confirmButton.setText("知道啦");
    }

    public void showDetails(String titleStr, String[] msgStrs, final String[] msgColors, String confirmText) {
        titleText.setText(titleStr);
        confirmButton.setText(confirmText);
        // The body is cleared before the checks below. So when segments are null or empty, colors
        // are empty, or the arrays differ in length, the dialog keeps the new title and button
        // text but shows an empty body.
        contentText.setText("");
        if (msgStrs == null || msgStrs.length <= 0 || msgColors.length <= 0 || msgStrs.length != msgColors.length) {
            return;
        }
        for (int i = 0; i < msgStrs.length; i++) {
            final String segment = msgStrs[i];
            final String color = msgColors[i];
            SpannableStringBuilder builder = new SpannableStringBuilder(segment);
            // Only the first two segments get styling: index 0 is tinted with its color, and index
            // 1 becomes a clickable span drawn in its color; later segments are appended as plain
            // text. Color.parseColor throws IllegalArgumentException on a string it cannot read,
            // e.g. "#FF5500" parses but "#F50" throws.
            if (i == 0) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, segment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i == 1) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Drawing the clickable segment in its own color without an underline
                        // replaces the default link look.
                        ds.setColor(Color.parseColor(color));
                        ds.setUnderlineText(false);
                    }
                }, 0, segment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentText.append(builder);
        }
        // A transparent highlight keeps a tapped clickable segment from being shaded.
        contentText.setHighlightColor(Color.TRANSPARENT);
        //必须配置这一属性，否则点击事件无效
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Returning false for every key means this dialog handles no key presses itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
