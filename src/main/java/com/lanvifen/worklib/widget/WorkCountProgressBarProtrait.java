/*
 * The portrait counterpart of WorkCountProgressBar, with the same fields, binding and two update
 * methods. Its constructor inflates a portrait layout, which needs the same five view ids, or
 * findViewById leaves the matching fields null.
 */
package com.lanvifen.worklib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resource.LayoutRes;
import app.resource.ViewIds;

/**
 *  "全局顶部Progress 进度展示"
 */
public class WorkCountProgressBarProtrait extends RelativeLayout {
    private TextView totalPassesText;
    private TextView prePassesText;
    private TextView totalProgressText;
    private TextView progressText;
    private ProgressBar progressBar;
    private View contentView;

    public WorkCountProgressBarProtrait(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void bindViews() {
        progressBar = contentView.findViewById(ViewIds.pb_show);
        totalPassesText = contentView.findViewById(ViewIds.tv_all_passes);
        prePassesText = contentView.findViewById(ViewIds.tv_pre_passes);
        totalProgressText = contentView.findViewById(ViewIds.tv_all_progress);
        progressText = contentView.findViewById(ViewIds.tv_progress);
    }

    public WorkCountProgressBarProtrait(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // contentView must be assigned before bindViews runs, because bindViews looks up all five
        // views inside it.
        contentView = View.inflate(context, LayoutRes.widget_work_progress_protrait, null);
        addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
    }

    /**
     * 展示进度（不显示遍数）
     * @param total 总量
     * @param current 当前值
     */
    public void showSimpleProgress(int total, int current) {
        // Truncated integer percent: current 5 of total 12 gives 500 / 12 = 41, and total must be
        // nonzero. The pass labels are hidden and stay hidden until showPassProgress runs.
        int percent = (current * 100) / total;
        progressBar.setProgress(percent);
        totalPassesText.setVisibility(GONE);
        prePassesText.setVisibility(GONE);
        totalProgressText.setText("/" + total);
        progressText.setText("" + current);
    }

    /**
     * 展示遍数与进度
     * @param totalPasses 总遍数
     * @param prePasses 当前遍数
     * @param total 总遍数的总量
     * @param current 当前值
     */
    public void showPassProgress(int totalPasses, int prePasses, int total, int current) {

        // The bar shows only current / total; totalPasses and prePasses appear only in the text
        // labels.
        int percent = (current * 100) / total;

        progressBar.setProgress(percent);

        // Visibility is restored here, since showSimpleProgress may have hidden the pass texts.
        totalPassesText.setVisibility(VISIBLE);
        prePassesText.setVisibility(VISIBLE);
        totalPassesText.setText("共" + totalPasses + "遍");

        prePassesText.setText("第" + prePasses + "遍/");

        totalProgressText.setText("/" + total);

        progressText.setText("" + current);

    }
}
