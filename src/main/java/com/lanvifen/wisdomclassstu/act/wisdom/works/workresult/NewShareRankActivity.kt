/*
 * Shows a student's result screen as two swipeable pages under a tab strip: a ranking page and a
 * result page. onCreate builds the tab strip, then the status bar, then the page list, which is
 * handed to the view pager. The tab strip and pager are linked, so tapping a title switches pages
 * and swiping moves the indicator. The intent extras "isHis", "isSubjective", "rid" and "hwtype"
 * decide which pages are built and what they load. When getStatus later reports status 4, a star
 * dialog may appear and the star count is pushed to the web pages among the two.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.workresult

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.homework.parse.StringUtils
import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser
import com.lanvifen.wisdomclassstu.migrate.customview.ScoreDialog
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.util.pxToDp
import com.lanvifen.wisdomclassstu.util.setupWithFragments
import com.lanvifen.wisdomclassstu.widgets.NoScrollViewPager
import com.gyf.barlibrary.ImmersionBar
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class NewShareRankActivity : BaseOnClassAct() {
    /**
     * Read from the "isHis" extra in initFragments. When false, the back button is hidden and
     * showQuitWarning defers to the base class instead of closing.
     */
    private var isHistory = false

    /**
     * Filled in order by initFragments: index 0 is always the rank page and index 1 the result
     * page. getStatus relies on these positions.
     */
    private val fragments = arrayListOf<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_share_rank)
        initTitleIndicator()
        initStatusBar()
        initFragments()
    }

    private fun initStatusBar() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.status_bar_view))
                .statusBarDarkFont(true, 0.3f).init()
    }

    /**
     * 初始化标题栏
     */
    private fun initTitleIndicator() {
        findViewById<ImageView>(R.id.share_rank_iv_back).setOnClickListener { finish() }
        // The navigator's page count comes from this list, so its two titles must match the two
        // pages added in initFragments, in the same order.
        val titles = arrayListOf("我的成绩", "我的题目")
        val navigator = CommonNavigator(this).apply {
            scrollPivotX = 0.65f
            leftPadding = 27
            rightPadding = 27
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val titleView = SimplePagerTitleView(context).apply {
                        text = titles[index]
                        // getDimension returns pixels, but TextView.setTextSize treats a bare
                        // float as sp, so the value goes through pxToDp first.
                        textSize = pxToDp(resources.getDimension(R.dimen.text_24sp)).toFloat()
                        normalColor = ContextCompat.getColor(context, R.color.text_gray_9)
                        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                        // The pager is looked up on each tap, and the tapped title selects the
                        // page with the same index.
                        setOnClickListener { this@NewShareRankActivity.findViewById<ViewPager>(R.id.share_rank_vp).currentItem = index }
                    }
                    return titleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val lineIndicator = LinePagerIndicator(context).apply {
                        // MODE_EXACTLY draws the line at lineWidth whatever the title's width.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        lineHeight = context.resources.getDimension(R.dimen.common_4dp)
                        lineWidth = context.resources.getDimension(R.dimen.common_30dp)
                        roundRadius = context.resources.getDimension(R.dimen.common_2dp)
                        startInterpolator = AccelerateInterpolator()
                        endInterpolator = DecelerateInterpolator()
                        setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                    }
                    return lineIndicator
                }
            }
        }
        findViewById<MagicIndicator>(R.id.share_rank_title_indicator)
                .apply { this.navigator = navigator }

        // Dividers are drawn only between titles, not at the ends. A plain ColorDrawable has no
        // intrinsic size, so the override below supplies a gap of common_20dp for LinearLayout to
        // reserve.
        navigator.titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        navigator.titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return resources.getDimension(R.dimen.common_20dp).toInt()
            }
        }
        // Forwards the pager's scroll and selection events to the indicator, so it follows swipes
        // as well as taps.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.share_rank_title_indicator),
                findViewById<NoScrollViewPager>(R.id.share_rank_vp))
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }

    override fun pauseHw() {
    }

    private fun initFragments() {
        // Defaults to false when the extra is absent.
        isHistory = intent.getBooleanExtra("isHis", false)
        if (!isHistory) {
            findViewById<ImageView>(R.id.share_rank_iv_back).visibility = View.GONE
        }
        var url: String
        // The "isSubjective" extra chooses between two rank page addresses. Both receive the "rid"
        // extra as their "id" parameter.
        if (intent.getBooleanExtra("isSubjective", false)) {
            url = StringUtils.buildRequestUrl(this@NewShareRankActivity,
                    "https://res.edu-app.example/pro/wisestu/1.6/stable/result/stuPadRank.html", arrayOf("id"), arrayOf(intent.getStringExtra("rid")))
        } else {
            url = StringUtils.buildRequestUrl(this@NewShareRankActivity,
                    "https://res.edu-app.example/pro/wisestu/1.6/stable/result/stuPadRankNew.html", arrayOf("id"), arrayOf(intent.getStringExtra("rid")))
        }
        // The url is stored in the fragment's arguments bundle only if that bundle exists, because
        // of the safe call.
        fragments.add(BaseWebViewFragment.newInstance("rank").apply { this.arguments?.putString("url", url) })

        // Defaults to -1 when absent. isSupportedType decides between the native result fragment
        // and a web page.
        val type = intent.getIntExtra("hwtype", -1)
        if (WisdomResultParser.isSupportedType(type)) {
            fragments.add(WisdomWorkResultFragment.newInstance("result").apply {
                this.arguments?.putString("rid", intent.getStringExtra("rid"))
                this.arguments?.putInt("hwtype", type)
                this.arguments?.putString("hwname", WisdomResultParser.typeName(type))
            })
        } else {
            fragments.add(BaseWebViewFragment.newInstance("result").apply {
                // The fallback web page receives the same rid plus a second parameter "js" set to
                // "1".
                this.arguments?.putString("url", StringUtils.buildRequestUrl(this@NewShareRankActivity,
                        "https://res.edu-app.example/pro/wisestu/1.6/stable/coursing/analyze.html", arrayOf("id", "js"), arrayOf(intent.getStringExtra("rid"), "1")))
            })
        }
        // Pages are passed in list order, matching the title order set up in initTitleIndicator.
        findViewById<NoScrollViewPager>(R.id.share_rank_vp).setupWithFragments(supportFragmentManager, fragments)
    }

    /**
     * Only "4" and "5" open a dialog. Any other value, such as "3", shows nothing.
     */
    private fun showStarsDialog(stars: String) {
        if (stars == "4") {
            ScoreDialog(this, 4)
                    .show()
        }
        if (stars == "5") {
            ScoreDialog(this, 5)
                    .show()
        }
    }

    override fun showQuitWarning() {
        // While viewing history, leaving closes the screen directly, with no warning.
        if (isHistory) finish() else
            super.showQuitWarning()
    }

    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        // toInt runs only when status is 4, and it throws on non-numeric text. For example, status
        // 4 with "5" shows the five-star dialog, sends changeStars "5" to both web pages and
        // returns true. With "0", the call falls through to super.
        if (status == 4 && extraInfo.toInt() > 0) {
            showStarsDialog(extraInfo)
            // The type checks skip a native WisdomWorkResultFragment at index 1, since only web
            // pages take the JS event.
            if (fragments.size > 0 && fragments[0] is BaseWebViewFragment) {
                (fragments[0] as BaseWebViewFragment).sendJsEvent("changeStars", extraInfo)
            }
            if (fragments.size > 1 && fragments[1] is BaseWebViewFragment) {
                (fragments[1] as BaseWebViewFragment).sendJsEvent("changeStars", extraInfo)
            }
            // Returning true reports the status as handled, and the base class is never consulted.
            return true
        }

        return super.getStatus(status, extraInfo, classId)
    }
}
