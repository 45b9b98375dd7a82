/*
 * Gives a TextView a two-state look, with rounded backgrounds and text colours that switch between
 * a pressed set and an enabled set.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ButtonStyler
{
    public static void applyButtonStyle(Context context, TextView btn, int unableTextColor,
                                        int ableTextColor, int unableBgColor, int ableBgColor, float corner)
    {
        RoundedColorDrawable ableBg = new RoundedColorDrawable(context, ableBgColor, corner);
        RoundedColorDrawable unableBg = new RoundedColorDrawable(context, unableBgColor, corner);
        // States are matched in insertion order, so pressed must come first; otherwise a pressed
        // button, which is also enabled, would match the enabled entry.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, ableBg);
        sld.addState(new int[]{android.R.attr.state_enabled}, unableBg);
        btn.setBackgroundDrawable(sld);
        // The int arguments are colour resource ids, resolved here, and each colour's index lines
        // up with the states array below.
        int[] colors = {
                ContextCompat.getColor(context, ableTextColor),
                ContextCompat.getColor(context, unableTextColor)
        };
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_enabled}};
        ColorStateList colorList = new ColorStateList(states, colors);
        btn.setTextColor(colorList);
        if (!btn.isClickable())
        {
            btn.setClickable(true);
        }
    }
}
