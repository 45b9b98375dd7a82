/*
 * A solid-colour GradientDrawable whose colour comes from a resource id and whose corner radius,
 * in pixels, applies to all corners.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

public class RoundedColorDrawable extends GradientDrawable
{
    public RoundedColorDrawable(Context context, int color, float corner)
    {
        setColor(ContextCompat.getColor(context, color));
        setCornerRadius(corner);
    }
}
