/*
 * Login screen with two tabs in a ViewPager, real-name login first and fast login second, whose
 * titles come from a MagicIndicator CommonNavigator bound to the pager. onCreate fills fragList
 * before initViews so the adapter sees both fragments, then reopens the fast tab when it was the
 * last method used. A school chosen on another screen comes back through onNewIntent into the
 * real-name fragment. enterApp turns a JSON login result into a stored uid and token before
 * switching to MainActivity.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.manager.LocationHolder
import com.lanvifen.wisdomclassstu.models.beans.LoginInfoBean
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.util.isStudentAppInstalled
import com.lanvifen.wisdomclassstu.util.pxToDp
import com.lanvifen.wisdomclassstu.util.spReadString
import kotlinx.android.synthetic.main.act_login_main.*
import common.utils.json.parser.JsonParser
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class LoginMainAct : BaseActivity() {

    private val realLoginFragment = RealNameLoginFragment.newInstance("real")
    private val fastLoginFragment = LoginFastFragment.newInstance("fast")
    /**
     * Pages in tab order; positions must match indicatorTitleList, 0 for real-name and 1 for fast.
     */
    private val fragList: MutableList<BaseFragment> = ArrayList()

    private fun initViews() {
        // Tapping empty space hides the keyboard; the empty listener makes the title clickable, so
        // taps on it do not count as taps on the root.
        login_layout_root.setOnClickListener(KeyboardHideClickListener)
        login_tv_title.setOnClickListener(NoOpClickListener)

        // The flag is merged into any existing arguments rather than replacing them, and it is set
        // before the adapter below attaches the fragments.
        if (isStudentAppInstalled()) {
            fastLoginFragment.arguments =
                (fastLoginFragment.arguments ?: Bundle()).apply { putBoolean("authlogin", true) }
            realLoginFragment.arguments =
                (realLoginFragment.arguments ?: Bundle()).apply { putBoolean("authlogin", true) }
        }
        initIndicator()

        vp_login_container.adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getCount(): Int {
                    return fragList.size
                }

                // Returns the same instances every time; FragmentPagerAdapter only calls getItem
                // when no fragment is restored for that position.
                override fun getItem(position: Int): Fragment {
                    return fragList[position]
                }
            }
        ViewPagerHelper.bind(login_main_indicator, vp_login_container)
    }

    private fun initIndicator() {
        val indicatorTitleList = listOf("实名登录", "快速登录")
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.leftPadding = 27
        commonNavigator.rightPadding = 27
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return indicatorTitleList.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).also {
                    it.setMode(LinePagerIndicator.MODE_EXACTLY)
                    it.lineHeight = it.resources.getDimension(R.dimen.common_6dp)
                    it.lineWidth = it.resources.getDimension(R.dimen.common_15dp)
                    it.roundRadius = it.resources.getDimension(R.dimen.common_4dp)
                    it.startInterpolator = AccelerateInterpolator()
                    it.endInterpolator = DecelerateInterpolator()
                    it.setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(context).also {
                    it.text = indicatorTitleList[index]
                    // The text_24sp dimension is resolved to pixels, turned back into a dp number,
                    // and given to textSize, which reads it as sp.
                    it.textSize = pxToDp(it.resources.getDimension(R.dimen.text_24sp)).toFloat()
                    it.setNormalColor(ContextCompat.getColor(context, R.color.text_gray_6))
                    it.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Title order matches fragList, so the title index is also the page
                            // index.
                            vp_login_container.currentItem = index
                        }
                    })
                }
            }
        }

        login_main_indicator.navigator = commonNavigator
        val titleContainer: LinearLayout = commonNavigator.titleContainer
        // Middle dividers fall only between titles, so with two titles exactly one gap is drawn.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

        //用分割线控制间距, 不会在最后一个添加间距
        titleContainer.dividerDrawable = SpacerDividerDrawable()

    }

    private fun restoreLastLoginTab() {
        // Any stored value other than "fast", including none, leaves the real-name tab selected;
        // the adapter must already be set for page 1 to exist.
        val lastLogin = spReadString("sp_last_login_method")
        if (lastLogin == "fast") { //上次快速登录
            vp_login_container.setCurrentItem(1)
        }
    }

    fun enterApp(jsonResult: String) {
        // If parsing yields null, nothing happens and the login screen stays open; otherwise uid
        // and token are stored before MainActivity starts, and finish removes this screen from the
        // back stack.
        val loginInfo = JsonParser.fromJson(jsonResult, LoginInfoBean::class.java)
        if (loginInfo != null) {
            EkwWisdomStuApp.getInstance().setUidAndToken(
                loginInfo.uid,
                loginInfo.token
            )
            startActivity(
                Intent(
                    applicationContext,
                    MainActivity::class.java
                )
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login_main)
        // Order matters: the list is filled before initViews sets the adapter, and
        // restoreLastLoginTab needs that adapter in order to select page 1.
        fragList.add(realLoginFragment)
        fragList.add(fastLoginFragment)
        initViews()
        restoreLastLoginTab()
        LocationHolder.getLocation(applicationContext)
        //埋点上传
        EventTrackerFactory.create().trackPage(this@LoginMainAct,
            "【登录页面】-页面-登录页"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this school intent instead of the launch
        // one.
        setIntent(intent)

        //选择学校后传入学校信息
        val schoolName: String? = intent?.getStringExtra("schoolName")
        // Only schoolName is required. The other extras may be null and are passed on as they are.
        if (intent != null && schoolName != null) {
            val schoolId = intent.getStringExtra("schoolId")
            val countyId = intent.getStringExtra("countyId")
            val areaName = intent.getStringExtra("areaName")
            // After recreation the pager restores its own fragment instance, so that one is used.
            val shownRealLoginFragment = supportFragmentManager.fragments
                .filterIsInstance<RealNameLoginFragment>().firstOrNull() ?: realLoginFragment
            // Absent schoolId, countyId or areaName reach applySchoolInfo as the literal text
            // "null", not as a Kotlin null.
            shownRealLoginFragment.applySchoolInfo(schoolId ?: "null", schoolName, countyId ?: "null", areaName ?: "null")
        }
    }
}
