/*
 * Shows a two-tab screen: a tab strip of titles with a sliding line indicator, bound to a
 * NoScrollViewPager whose pages are web or analysis fragments chosen from the launching intent.
 * onCreate builds the tabs, then the status bar, then the pager. initPager reads the id, rid, path
 * and isHis extras and builds a rank page plus a second page whose kind depends on the page type
 * derived from path. isHis is kept in a field because it decides whether the back button is shown
 * and how onExit leaves the screen.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.WebFragment
import com.lanvifen.wisdomclassstu.migrate.utils.PathUtils
import com.lanvifen.wisdomclassstu.migrate.utils.UrlUtils
import com.lanvifen.wisdomclassstu.utils.DimenUtils
import com.lanvifen.wisdomclassstu.utils.FragmentPagerHelper
import com.lanvifen.wisdomclassstu.widgets.NoScrollViewPager
import com.gyf.barlibrary.ImmersionBar
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class NewShareRankActivity : BaseOnClassAct() {

    /**
     * Set from the isHis extra in initPager; true keeps the back button visible and makes onExit
     * finish this activity directly.
     */
    private var isHis = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_share_rank)
        initTabs()
        initStatusBar()
        initPager()
    }

    private fun initTabs() {
        findViewById<ImageView>(R.id.share_rank_iv_back).setOnClickListener {
            finish()
        }
        // The titles list drives getCount, so its order has to match the order in which initPager
        // adds fragments: rank page first, then the result page.
        val titles = arrayListOf("全班排名", "我的题目")
        val navigator = CommonNavigator(this)
        navigator.scrollPivotX = 0.65f
        navigator.leftPadding = 27
        navigator.rightPadding = 27
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val titleView = net.lucode.hackware.magicindicator.b.a.d.a_2(context)
                titleView.text = titles[i]
                // getDimension returns pixels, so the value goes through DimenUtils.px2sp before
                // setTextSize is told to read it as sp.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimenUtils.px2sp(titleView.resources.getDimension(R.dimen.text_24sp)))
                titleView.normalColor = ContextCompat.getColor(context, R.color.text_gray_3)
                titleView.selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                // Clicking a title switches the pager to that index and reports one of two event
                // keys: the first for index 0, the second for every other index.
                titleView.setOnClickListener {
                    val pager = findViewById<NoScrollViewPager>(R.id.share_rank_vp)
                    pager.currentItem = i
                    if (i == 0) com.umeng.a.c.a(context, "wis_1_11")
                    else com.umeng.a.c.a(context, "wis_1_12")
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth instead of the title's width;
                // the accelerating start and decelerating end make the line stretch and shrink as
                // it slides between tabs.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = indicator.resources.getDimension(R.dimen.common_4dp)
                indicator.lineWidth = indicator.resources.getDimension(R.dimen.common_30dp)
                indicator.roundRadius = indicator.resources.getDimension(R.dimen.common_2dp)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator()
                indicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                return indicator
            }
        }
        val magicIndicator = findViewById<MagicIndicator>(R.id.share_rank_title_indicator)
        magicIndicator.navigator = navigator
        val titleContainer = navigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A plain ColorDrawable reports no intrinsic width, so this override is what gives the
        // middle divider, and hence the gap between the two titles, a width of common_20dp.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return resources.getDimension(R.dimen.common_20dp).toInt()
            }
        }
        // Binding lets page changes, whether swiped or set in code, move the indicator; title
        // clicks go the other way through the click listener above.
        ViewPagerHelper.bind(
            findViewById(R.id.share_rank_title_indicator),
            findViewById(R.id.share_rank_vp)
        )
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.status_bar_view))
            .statusBarDarkFont(true, 0.3f)
            .init()
    }

    private fun initPager() {
        // A missing extra counts as false, which hides the back button.
        isHis = intent.getBooleanExtra("isHis", false)
        if (!isHis) {
            findViewById<View>(R.id.share_rank_iv_back).visibility = View.GONE
        }
        val usedId = intent.getStringExtra("id")
        val usedRid = intent.getStringExtra("rid")

        val fragments = arrayListOf<Fragment>()
        // The rank page gets the id extra appended as its id parameter.
        val url = UrlUtils.addParams(
            this,
            "https://mapi.school.example/url/getpage?renderpage=stuPadRank",
            arrayOf("id"),
            arrayOf(usedId)
        )

        //排名页
        fragments.add(WebFragment.newInstance("rank").apply {
            // arguments is read with a safe call, so if the fragment comes back without a Bundle
            // the url is silently not stored.
            arguments?.putString("url", url)
        })
        val srcPath = intent.getStringExtra("path")
        // A path containing an underscore is used as it is; any other path is first converted by
        // UrlUtils.toPageUrl. PathUtils.toPagePath then turns the result into the Int stored in
        // type.
        type = PathUtils.toPagePath(if (srcPath.contains('_')) srcPath else UrlUtils.toPageUrl(intent.getStringExtra("path")))

        //我的题目
        if (PathUtils.isAnalysisType(type)) {
            // Analysis types get an AnalyzeFragment carrying every launch extra plus the computed
            // type; putInt comes after putAll, so it overrides any type extra.
            fragments.add(AnalyzeFragment.newInstance("result").apply {
                arguments?.putAll(intent.extras)
                arguments?.putInt("type", type)
            })
        } else {
            // Other types show a web page keyed by the rid extra rather than id, with js fixed to
            // 1.
            val resultUrl = UrlUtils.addParams(
                this,
                "https://mapi.school.example/url/getpage?renderpage=coursing-analyze",
                arrayOf("id", "js"),
                arrayOf(usedRid, "1")
            )
            fragments.add(WebFragment.newInstance("result").apply {
                arguments?.putString("url", resultUrl)
            })
        }

        // The order of the fragment list becomes the page order, matching the two titles.
        FragmentPagerHelper.setup(
            findViewById(R.id.share_rank_vp),
            supportFragmentManager, fragments
        )
    }

    /**
     * Both of these overrides do nothing on this screen.
     */
    override fun pauseHw() {
    }

    override fun pickUpWork(hwType: Int, hwId: String, isTeaPicked: Boolean) {
    }

    override fun onExit() {
        // When opened from history the activity simply closes; otherwise the base class's exit
        // handling runs.
        if (isHis) finish() else super.onExit()
    }
}
