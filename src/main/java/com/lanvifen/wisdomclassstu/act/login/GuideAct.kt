/*
 * Runs a three-page image guide with dot indicators, then hands off to the main or login screen.
 * addGuideImages must run before setupViewPager and setupIndicators, since both size themselves
 * from pageImages. The selected dot is one ImageView laid over the normal dots and moved by left
 * margin as pages change. The last page swaps the dot row for the enter button. Entering picks
 * MainActivity unless the stored token equals the string "null", and LoginMainAct otherwise.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.util.dpToPx
import com.lanvifen.wisdomclassstu.util.getVersionCode
import com.lanvifen.wisdomclassstu.util.spWriteInt
import com.lanvifen.wisdomclassstu.widgets.EkButton

class GuideAct : BaseActivity() {

    /**
     * Each page is a single ImageView instance reused by the pager. destroyItem must remove it
     * from the container, since adding a view that still has a parent throws.
     */
    private val pageImages = ArrayList<ImageView>()
    private val indicatorImage by lazy { ImageView(this) }
    /**
     * The dot step is in dp and is converted at each use: if dpToPx(32f) returns 64, page 2's dot
     * sits 128 px from the left.
     */
    private val indicatorSpacing = 32f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        addGuideImages()
        setupViewPager()
        setupIndicators()
        findViewById<EkButton>(R.id.guide_btn_enter).setOnClickListener {
            enterNextPage()
        }
    }

    private fun enterNextPage(): Boolean {
        // Remember the app version for which the guide has been shown
        spWriteInt(this, getVersionCode(this), "sp_show_guide_page")
        // Compares against the literal string "null", not a null reference, so any other token
        // string counts as logged in.
        if (EkwWisdomStuApp.instance().token != "null") {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginMainAct::class.java))
        }
        finish()
        return true
    }

    private fun addGuideImages() {
        val drawables = arrayOf(R.mipmap.bg_guide_01, R.mipmap.bg_guide_02, R.mipmap.bg_guide_03)
        for (res in drawables) {
            val view = ImageView(this)
            view.setImageResource(res)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            pageImages.add(view)
        }
    }

    private fun setupIndicators() {
        indicatorImage.setImageResource(R.drawable.ic_circle_point_selected)
        for (i in pageImages.indices) {
            val view = ImageView(this)
            view.setImageResource(R.drawable.ic_circle_point_normal)
            val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Dot i is offset i steps, the same formula onPageSelected uses to place the selected
            // dot.
            lp.leftMargin = dpToPx(indicatorSpacing) * i
            findViewById<RelativeLayout>(R.id.guide_layout_container).addView(view, lp)
        }
        // Added after the normal dots so it draws on top of them; with no margin it starts over
        // dot 0.
        findViewById<RelativeLayout>(R.id.guide_layout_container).addView(indicatorImage)
    }

    private fun setupViewPager() {
        findViewById<ViewPager>(R.id.guide_vp).adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any) = view == `object`
            override fun getCount() = pageImages.size
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pageImages[position])
                return pageImages[position]
            }
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        findViewById<ViewPager>(R.id.guide_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = dpToPx(indicatorSpacing) * position
                indicatorImage.layoutParams = lp
                // With three images, only index 2 shows the enter button, and it hides the whole
                // indicator container, dots included.
                if (position == pageImages.size - 1) {
                    findViewById<EkButton>(R.id.guide_btn_enter).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.guide_layout_container).visibility = View.GONE
                } else {
                    findViewById<EkButton>(R.id.guide_btn_enter).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.guide_layout_container).visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
    }
}
