/*
 * Shows a swipeable, rotatable viewer for image URLs passed in the intent, and can switch to a
 * single image sent during a class session. initPager reads the URLs, creates one showing flag per
 * URL and builds a pager whose pages are PhotoViews filled by loadImageInto. The adapter's
 * setPrimaryItem keeps mCurrentView pointing at the visible page, which the rotate buttons and
 * loadImage act on. pageViews tracks the live pages so that a page change can reset every
 * rotation. getStatus reacts to session status: 8 replaces the list with the sent URL, and other
 * statuses close the screen when the intent allows it.
 */
package com.lanvifen.wisdomclassstu.act.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import com.github.chrisbanes.photoview.PhotoView
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import kotlinx.android.synthetic.main.activity_image_browser.*

class ImageBrowserAct : BaseOnClassAct() {
    // Filled from the "imageUrls" extra in initPager. After loadImage it holds only the one sent
    // URL.
    private lateinit var imgList: ArrayList<String>
    // false once loading the image at that position has failed, so a click retries it
    private var showing = ArrayList<Boolean>()
    // Index of the selected page, updated in onPageSelected. loadImage uses it as the flag index.
    private var mPosition: Int = 0
    // Assigned only in setPrimaryItem, so the rotate buttons and loadImage rely on the pager
    // having shown a page.
    private lateinit var mCurrentView: PhotoView
    // Pages the adapter currently holds, added in instantiateItem and removed in destroyItem.
    private val pageViews = ArrayList<PhotoView>()
    // Loads the URL into the visible view. notifyDataSetChanged then rebuilds every page because
    // getItemPosition returns POSITION_NONE.
    private fun loadImage(value: String) {
        DebugLog.log("loadingImage: $value")
        val position = this.mPosition
        imgList.clear()
        imgList.add(value)
        loadImageInto(this, value, mCurrentView, position)
        image_browser_vp.adapter?.notifyDataSetChanged()
    }

    // Sets the flag to true before the request, so a click during loading does not start another
    // load. Only onLoadFailed sets it back to false, which enables a retry on click.
    private fun loadImageInto(context: Context, item: String, photoView: PhotoView, position: Int) {
        showing[position] = true
        context.loadImageUrl(item)
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide put the drawable, or the error drawable on
                    // failure, into the view itself.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        showing[position] = false
                        return false
                    }
                })
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.loading_error)
                .into(photoView)
    }

    // Returns every live page to 0 degrees, so a neighbouring page rotated earlier is upright when
    // shown again.
    private fun resetRotations() {
        DebugLog.log("${pageViews.size}")
        pageViews.forEach {
            it.setRotationTo(0f)
        }
    }

    private fun initPager() {
        // The !! makes a missing "imageUrls" extra throw here.
        imgList = intent.getStringArrayListExtra("imageUrls")!!
        // One true flag per URL, so showing[i] matches imgList[i].
        imgList.forEach { _ ->
            showing.add(true)
        }
        image_browser_vp.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, any: Any): Boolean = view == any
            override fun getCount(): Int = imgList.size
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages.
            override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
            override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                super.setPrimaryItem(container, position, `object`)
                mCurrentView = `object` as PhotoView
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(container.context)
                photoView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                loadImageInto(container.context, imgList[position], photoView, position)
                // A click reloads the image only when the last load for this position failed.
                photoView.setOnClickListener {
                    if (!showing[position])
                        loadImageInto(container.context, imgList[position], photoView, position)
                }
                pageViews.add(photoView)
                container.addView(photoView)
                return photoView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
                pageViews.remove(`object` as PhotoView)
            }
        }
        image_browser_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                mPosition = position
                resetRotations()
            }
        })
        // Opens on the "position" extra, or on the first page by default.
        image_browser_vp.currentItem = intent.getIntExtra("position", 0)
    }

    // Status 8 loads extraInfo unless it equals the first entry, so the same URL sent twice is
    // ignored, and returns true. Any other status finishes the screen and returns false when
    // "isCloseable" is true (the default). Otherwise it defers to the base class.
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        return when (status) {
            8 -> {
                if (extraInfo != imgList[0]) loadImage(extraInfo)
                true
            }
            else -> if (intent.getBooleanExtra("isCloseable", true)) {
                finish()
                false
            } else
                super.getStatus(status, extraInfo, classId)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browser)
        initPager()
        // A non-closeable viewer hides the close button, the clockwise button and the divider. The
        // counter-clockwise button stays visible.
        if (!intent.getBooleanExtra("isCloseable", true)) {
            image_browser_cw.visibility = View.GONE
            image_browser_close.visibility = View.GONE
            image_browser_divider.visibility = View.GONE
        }
        image_browser_close.setOnClickListener {
            finish()
        }
        image_browser_cw.setOnClickListener {
            // Rotates only the visible page by 90 degrees per click. resetRotations undoes this on
            // a page change.
            mCurrentView.setRotationBy(90f)
        }

        image_browser_ucw.setOnClickListener {
            mCurrentView.setRotationBy(-90f)
        }
        // Paired with popActivity in onDestroy.
        CourseSessionManager.pushActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CourseSessionManager.popActivity(this)
    }

    // Left empty, so this viewer ignores homework pause and pick-up events.
    override fun pauseHw() {
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }
}
