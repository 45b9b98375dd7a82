/*
 * Hosts the class flag screen, a two-page ViewPager with the detail page first and the ranking
 * second, driven by a MagicIndicator. onCreate gets the shared FlagRankViewModel, binds it, builds
 * the tabs and starts loading flags for the current course; both fragments reach the same view
 * model through obtainViewModel. The activity finishes on stop, on quit warning and on any status
 * update. It asks FloatService to pause on resume and to resume on finish, but only while the
 * floating ball is showing.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.binding.WisdomOnClassFlagsBaseBinding
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import com.lanvifen.wisdomclassstu.util.ViewHelper
import com.lanvifen.wisdomclassstu.util.dpToPx
import com.lanvifen.wisdomclassstu.util.pxToDp
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class WisdomOnClassFlagsAct : BaseOnClassAct() {
    private lateinit var viewModel: FlagRankViewModel

    private fun initIndicator(indicator: MagicIndicator, pager: ViewPager) {
        // Titles are in page order and must match the fragment list passed to setupWithFragments:
        // the first title goes with flagDetail, the second with flagRank.
        val list = arrayListOf("彩旗明细", "全班榜")
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.leftPadding = 27
        commonNavigator.rightPadding = 27
        commonNavigator.adapter = FlagTitleAdapter(list, pager)
        indicator.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // The divider is drawn only between titles; DividerDrawable sets no color and only gives
        // it width.
        titleContainer.dividerDrawable = DividerDrawable()
        val flagRank = FlagRankFragment.newInstance()
        val flagDetail = FlagDetailFragment.newInstance()
        ViewHelper.setupWithFragments(pager, supportFragmentManager, arrayListOf<Fragment>(flagDetail, flagRank))
        ViewPagerHelper.bind(indicator, pager)
    }

    override fun showQuitWarning() {
        finish()
    }

    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        // Any status update closes the screen before the base handling runs, and the base result
        // is still returned.
        finish()
        return super.getStatus(status, extraInfo, classId)
    }

    override fun pauseHw() {

    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {

    }

    override fun finish() {
        super.finish()
        // finish can be reached from onStop, showQuitWarning and getStatus. The resume message is
        // sent only while the app is in the foreground and the floating ball is showing, matching
        // the pause sent in onResume.
        if (EkwWisdomStuApp.instance.isForeGround() && FloatService.isShowing()) {
            Intent(this, FloatService::class.java).also {
                it.putExtra("lifecycle", "resume")
                startService(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping always ends the activity, so the page is not kept once it leaves view.
        finish()
    }

    /**
     * A provider scoped to this activity returns the same FlagRankViewModel on every call, so the
     * activity and both fragments share one instance.
     */
    fun obtainViewModel(): FlagRankViewModel = ViewModelProvider(this).get(FlagRankViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = obtainViewModel()
        val binding = DataBindingUtil.setContentView<WisdomOnClassFlagsBaseBinding>(this, R.layout.act_wisdom_on_class_flags)

        binding.flagsViewModel = viewModel
        binding.activity = this
        val indicator = binding.onclassFlagsIndicator
        val pager = binding.onclassFlagsVp

        initIndicator(indicator, pager)
        // Loading starts once per onCreate with the course id held by CourseSessionManager, and
        // the tabs get the results by observing the view model.
        viewModel.loadFlags(CourseSessionManager.courseId)

        EventTrackerFactory.create().track(
                this, "【查看彩旗榜】-页面-多页面"
        ) { put("授课类型", LanManager.instance.statusLabel) }
    }

    override fun onResume() {
        super.onResume()
        if (FloatService.isShowing())
            Intent(this, FloatService::class.java).also {
                it.putExtra("lifecycle", "pause")
                startService(it)
            }
    }

    class DividerDrawable : ColorDrawable() {
        override fun getIntrinsicWidth(): Int {
            // The LinearLayout reads this intrinsic width as the divider size, putting 100dp
            // between the two titles.
            return dpToPx(100f)
        }
    }

    class FlagTitleAdapter(private val list: ArrayList<String>, private val pager: ViewPager) : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun getTitleView(context: Context, position: Int): IPagerTitleView {
            val pagerTitle = ColorTransitionPagerTitleView(context)
            pagerTitle.text = list[position]
            // getDimension returns pixels, so the value is turned back into dp units before
            // textSize takes it as sp.
            pagerTitle.textSize = pxToDp(pagerTitle.resources.getDimension(R.dimen.text_20sp)).toFloat()
            pagerTitle.normalColor = ContextCompat.getColor(context, R.color.text_gray_6)
            pagerTitle.selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
            pagerTitle.setOnClickListener { pager.currentItem = position }
            return pagerTitle
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val linerIndicator = LinePagerIndicator(context)
            linerIndicator.run {
                // MODE_EXACTLY draws the line at lineWidth instead of the title's width. The two
                // interpolators move its start and end edges at different rates while sliding.
                mode = LinePagerIndicator.MODE_EXACTLY
                lineHeight = resources.getDimension(R.dimen.common_4dp)
                lineWidth = resources.getDimension(R.dimen.common_38dp)
                roundRadius = resources.getDimension(R.dimen.common_2dp)
                startInterpolator = AccelerateInterpolator()
                endInterpolator = DecelerateInterpolator()
                setColors(ContextCompat.getColor(context, R.color.colorPrimary))
            }
            return linerIndicator
        }
    }

}
