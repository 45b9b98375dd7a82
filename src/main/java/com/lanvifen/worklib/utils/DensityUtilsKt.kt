/*
 * Converts dp or sp to whole pixels, rounding positive values: 3dp at density 1.5 gives 4.5+0.5,
 * which is 5.
 */
@file:JvmName("DensityUtilsKt")
package com.lanvifen.worklib.utils

import android.content.Context

fun dpToPx(dp: Float, context: Context) = (dp * (context.resources.displayMetrics.density) + 0.5f).toInt()

fun spToPx(sp: Float, context: Context) = (sp * (context.resources.displayMetrics.scaledDensity) + 0.5f).toInt()
