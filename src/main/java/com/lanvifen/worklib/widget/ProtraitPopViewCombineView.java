/*
 * Builds one selectable row from an inflated layout: a title, a selected-mark icon, a VIP label
 * and a divider line. Both constructors inflate the child views first and then read the XML
 * attributes, because applying the attributes writes to the title and line views. Each of the
 * three public state methods sets the icon, the VIP label and the title color together, so after
 * any of them at most one of the mark and the VIP label is shown.
 */
package com.lanvifen.worklib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.ColorRes;
import app.resource.LayoutRes;
import app.resource.StyleableRes;
import app.resource.ViewIds;

public class ProtraitPopViewCombineView extends LinearLayout {

    private TextView titleView;
    private TextView vipView;
    private ImageView selectedIcon;
    private View lineView;
    /**
     * Kept so the state methods can look up colors after construction.
     */
    private Context context;

    public ProtraitPopViewCombineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.CombineView);
        String title = typedArray.getString(StyleableRes.CombineView_item_title);
        // Read as a string: "0" hides the line, "1" shows it, and any other value, including an
        // absent attribute (null), leaves the layout's own visibility.
        String visibleLine = typedArray.getString(StyleableRes.CombineView_item_line);

        if ("0".equals(visibleLine)) {
            lineView.setVisibility(GONE);
        } else if ("1".equals(visibleLine)) {
            lineView.setVisibility(VISIBLE);
        }
        setTitle(title);
        // Recycled only after both values have been read and applied.
        typedArray.recycle();
    }

    private void initView(Context context) {
        // With this as the parent, the layout is attached directly, so root is this view and the
        // lookups search its new children.
        View root = View.inflate(context, LayoutRes.work_view_mode_combine, this);
        titleView = root.findViewById(ViewIds.item_title_tv);
        selectedIcon = root.findViewById(ViewIds.item_selected_iv);
        vipView = root.findViewById(ViewIds.item_vip_tv);
        lineView = root.findViewById(ViewIds.item_line);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    public void hideLine() {
        if (lineView != null) {
            lineView.setVisibility(GONE);
        }
    }

    public void setDefaultState() {
        selectedIcon.setVisibility(GONE);
        vipView.setVisibility(GONE);
        titleView.setTextColor(context.getResources().getColor(ColorRes.color_3333333));
    }

    public void setSelectedState() {
        selectedIcon.setVisibility(VISIBLE);
        vipView.setVisibility(GONE);
        titleView.setTextColor(context.getResources().getColor(ColorRes.color_ffaa00));
    }

    public void setVipState() {
        selectedIcon.setVisibility(GONE);
        vipView.setVisibility(VISIBLE);
        titleView.setTextColor(context.getResources().getColor(ColorRes.color_3333333));
    }

    public ProtraitPopViewCombineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        applyAttributes(context, attrs);
    }

}
