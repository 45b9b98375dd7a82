/*
 * Provides view helpers: an endless linear rotation for loading indicators, and a RenderScript
 * blur that returns a new bitmap. It also gives a ViewPager an adapter in two ways, over a list of
 * fragments or over a list of plain views. The ViewHelper object forwards to the rotation and
 * pager helpers so they can be called as static methods.
 */
package com.lanvifen.wisdomclassstu.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import java.util.ArrayList

fun View.rotateLoading(duration: Long) {
    // Each turn is 360 degrees at constant speed. When a turn ends, another turn of the same
    // duration is started from the end callback; a cancel ends the turning and drops the listener.
    animate().rotationBy(360f).setDuration(duration).setInterpolator(LinearInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                // Needed because a cancelled animation also reports onAnimationEnd. Without the
                // flag, a cancel would start the next turn.
                private var cancelled = false

                override fun onAnimationCancel(animation: Animator?) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (cancelled) {
                        // Clearing the listener keeps later animations on this view from
                        // restarting the rotation.
                        animate().setListener(null)
                    } else {
                        animate().rotationBy(360f).setDuration(duration).start()
                    }
                }
            }).start()
}

@TargetApi(17)
fun Bitmap.blurBitmap(context: Context, radius: Float): Bitmap {
    // A new RenderScript context is created and destroyed on each call. The receiver bitmap is
    // only read, and the blur is written to a new bitmap of the same size and config.
    // ScriptIntrinsicBlur accepts radii above 0 up to 25.
    val rs = RenderScript.create(context)
    val input = Allocation.createFromBitmap(rs, this)
    val output = Allocation.createTyped(rs, input.type)
    val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
    blur.setInput(input)
    blur.setRadius(radius)
    blur.forEach(output)
    val blurred = Bitmap.createBitmap(width, height, config)
    output.copyTo(blurred)
    rs.destroy()
    return blurred
}

/**
 *  将PagerAdapter设置为Fragment
 */
fun ViewPager.setupWithFragments(fm: androidx.fragment.app.FragmentManager, fragList: ArrayList<androidx.fragment.app.Fragment>) {
    val adapter = object : androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getCount(): Int = fragList.size
        // Each position returns the list's own fragment instance.
        override fun getItem(position: Int): androidx.fragment.app.Fragment = fragList[position]
    }
    this.adapter = adapter
}

/**
 *  将PagerAdapter设置为View列表
 */
fun ViewPager.setupWithViewList(viewList: ArrayList<View>) {
    val adapter = object : androidx.viewpager.widget.PagerAdapter() {
        override fun getCount(): Int = viewList.size
        // instantiateItem returns the view itself as the page key, so a page matches its key only
        // when both are the same view.
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = viewList[position]
            // A view can have only one parent, so each view in the list must have no parent before
            // its page is shown.
            container.addView(v)
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
    this.adapter = adapter
}

/** The view helpers above in the object form the screens call. */
object ViewHelper {
    @JvmStatic
    fun rotateLoading(view: View, duration: Long) = view.rotateLoading(duration)

    @JvmStatic
    fun setupWithFragments(pager: ViewPager, fm: androidx.fragment.app.FragmentManager, fragList: ArrayList<Fragment>) =
            pager.setupWithFragments(fm, fragList)

    @JvmStatic
    fun setupWithViewList(pager: ViewPager, viewList: ArrayList<View>) = pager.setupWithViewList(viewList)
}
