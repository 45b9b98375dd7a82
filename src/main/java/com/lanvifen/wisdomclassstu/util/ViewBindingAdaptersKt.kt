/*
 * Data-binding adapters that let layouts set view state through XML attributes. animLoading spins
 * a view in repeated 180° turns while loading is true and stops it otherwise. srcId sets an image
 * resource, and isEnable switches an EkButton between a filled, clickable style and a transparent,
 * disabled one.
 */
@file:JvmName("ViewBindingAdaptersKt")

package com.lanvifen.wisdomclassstu.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.widgets.EkButton

/**
 *
 * 设置加载进度
 *
 **/
@BindingAdapter(value = ["animLoading"], requireAll = true)
fun View.animLoading(loading: Boolean) {
    if (loading) {
        animate()
            .rotationBy(180f)
            .setInterpolator(LinearInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The listener stays on the view's shared ViewPropertyAnimator, so each
                    // chained half-turn ends by starting another, giving a continuous spin.
                    animate().rotationBy(180f).setInterpolator(LinearInterpolator()).start()
                }
            })
            .start()
    } else {
        // The listener is cleared before cancel so the end callback fired by cancelling does not
        // start a new turn.
        animate().setListener(null).cancel()
    }
}

@BindingAdapter(value = ["srcId"], requireAll = false)
fun ImageView.setImageResInt(srcId: Int) {
    setImageResource(srcId)
}

/**
 * Same as setImageResInt, but without the binding attribute, for direct calls.
 */
fun ImageView.setImageRes(srcId: Int) = setImageResInt(srcId)


@BindingAdapter(value = ["isEnable"], requireAll = true)
fun EkButton.setStyle(isEnable: Boolean){
    if(isEnable){
        // Enabled look: primary-colour fill with a common_18dp value, white text and click
        // animation 1.
        setSolidColor(resources.getColor(R.color.colorPrimary), 0, 0, resources.getDimension(R.dimen.common_18dp))
        setTextColors(Color.WHITE)
        setClickAnim(1)
        isEnabled = true

    }else{
        // Disabled look: transparent fill, grey text set through setTextColor, and click animation
        // 0.
        setSolidColor(resources.getColor(R.color.transparent), 0, 0, 0f)
        setTextColor(Color.parseColor("#c7c7c7"))
        setClickAnim(0)
        isEnabled = false
    }
}
