/*
 * Holds the views of one result row, looked up once by ReadResultAdapter and kept as the row's tag
 * for reuse.
 */
package com.lanvifen.wisdomclassstu.act.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;

class ReadResultViewHolder {
    public View itemBg;
    public CustomTextView contentText;
    public TextView scoreText;
    public PlayerCircleProgressBar playO;
    public PlayerCircleProgressBar playR;
    public View pprView;
}
