/*
 * Base activity that logs each lifecycle step, keeps itself registered with the app instance while
 * alive, and forwards touches, pause and resume to Bugtags. It also offers helpers for a shared
 * title bar and for swapping fragments. onCreate adds the activity to EkwWisdomStuApp, and
 * onDestroy removes it and tears down the ImmersionBar tied to it. The title helpers look up views
 * by ids from WisdomClassViewIds. They therefore need the subclass to have set a layout containing
 * that title bar first, or findViewById yields null and the call throws.
 */
package com.lanvifen.wisdomclassstu.act.base

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bugtags.library.Bugtags
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.widgets.EkButton
import com.gyf.barlibrary.ImmersionBar

open class BaseActivity : AppCompatActivity() {

    private val tag = javaClass.simpleName

    /**
     * bugtags 记录
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Each touch is reported to Bugtags first, and normal dispatch then decides whether it is
        // consumed.
        Bugtags.onDispatchTouchEvent(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hides the whole title bar through its background container.
     */
    fun hideTitle() {
        findViewById<RelativeLayout>(WisdomClassViewIds.common_title_bg).run {
            visibility = View.GONE
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.logError("$tag onCreate", "lifecycle")
        // Paired with removeActivity in onDestroy, so the registration lasts only while the
        // activity exists.
        EkwWisdomStuApp.instance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.logError("$tag onDestroy", "lifecycle")
        EkwWisdomStuApp.instance().removeActivity(this)
        // Releases the ImmersionBar bound to this activity.
        ImmersionBar.with(this).destroy()
    }


    override fun onPause() {
        super.onPause()
        DebugLog.logError("$tag onPause", "lifecycle")
        //bugTags
        Bugtags.onPause(this)
    }


    override fun onResume() {
        super.onResume()
        DebugLog.logError("$tag onResume", "lifecycle")
        //bugTags
        Bugtags.onResume(this)
    }

    /** Hook a subclass may override (WorkResourceAct does); nothing to do here. */
    open fun onPrepare() {}

    /**
     * Swaps the fragment shown in containerViewId. With pushToStack, pressing back returns to the
     * previous fragment. The back-stack entry name is the current time in milliseconds. commit()
     * schedules the change rather than applying it immediately.
     */
    fun replaceFragment(@IdRes containerViewId: Int, fragment: Fragment, pushToStack: Boolean) {
        supportFragmentManager.beginTransaction().run {
            replace(containerViewId, fragment)
            if (pushToStack) {
                addToBackStack(System.currentTimeMillis().toString())
            }
            commit()
        }
    }


    /**
     * The default listener closes the activity, so a plain setLeftIcon(icon) makes a back button.
     */
    fun setLeftIcon(resId: Int, listener: View.OnClickListener = View.OnClickListener {
        finish()
    }) {
        findViewById<ImageView>(WisdomClassViewIds.common_title_left).run {
            visibility = View.VISIBLE
            findViewById<ImageView>(WisdomClassViewIds.common_title_left).setImageResource(resId)
            findViewById<ImageView>(WisdomClassViewIds.common_title_left).setOnClickListener(listener)
        }
    }

    /**
     * Shows the right-hand title button with the given text and colour list. No click listener is
     * attached here.
     */
    fun setRightText(text: String, textColor: ColorStateList) {
        findViewById<EkButton>(WisdomClassViewIds.common_title_right).run {
            visibility = View.VISIBLE
            findViewById<EkButton>(WisdomClassViewIds.common_title_right).setText(text)
            findViewById<EkButton>(WisdomClassViewIds.common_title_right).setTextColor(textColor)
        }
    }

    fun setTitleBg(colorInt: Int) {
        findViewById<RelativeLayout>(WisdomClassViewIds.common_title_bg).run {
            setBackgroundColor(colorInt)
        }
    }

    /**
     * Shows the title text, using #333333 as the colour when none is given.
     */
    fun setTitleText(text: String, textColorInt: Int = Color.parseColor("#333333")) {
        findViewById<TextView>(WisdomClassViewIds.common_title_text).run {
            visibility = View.VISIBLE
            findViewById<TextView>(WisdomClassViewIds.common_title_text).text = text
            findViewById<TextView>(WisdomClassViewIds.common_title_text).setTextColor(textColorInt)
        }
    }


}
