/*
 * Shows the schools found for a chosen area on four swipeable pages, each holding a RecyclerView,
 * with a MagicIndicator tab strip above a ViewPager. The host activity's view model sends school
 * lists through LiveData. Each list is bound to its page, or that page shows an empty-state
 * message instead, and a load failure puts an error message on every page. Tapping a school asks
 * the view model to prepare a result, and when the result bundle arrives the fragment opens
 * LoginMainAct with it and logs an analytics event. initView must run before initData, because
 * initView assigns the view model that initData uses.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.adapter.LocateSchoolAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.util.dpToPx
import com.lanvifen.wisdomclassstu.util.pxToDp
import com.lanvifen.wisdomclassstu.util.setupWithViewList
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class LocateSchoolFragment2 : BaseFragment() {

    companion object {
        fun newInstance(): LocateSchoolFragment2 {
            return LocateSchoolFragment2()
        }
    }

    /**
     * Holds the pages in ViewPager order: All, Middle, High, Primary at indices 0 to 3. The index
     * passed to bindSchoolList and showEmptyState points into this list, and the indicator titles
     * follow the same order.
     */
    private val viewList = ArrayList<View>(4)
    private lateinit var rvAll: RecyclerView
    private lateinit var rvPrimary: RecyclerView
    private lateinit var rvMiddle: RecyclerView
    private lateinit var rvHigh: RecyclerView
    private lateinit var viewModel: LocateAreaViewModel

    override fun getLayoutId(): Int {
        return R.layout.frag_locate_school
    }

    override fun initView(context: Context) {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // LocateAreaActivity.
        viewModel = (activity as LocateAreaActivity).obtainViewModel()

        // Each list LiveData fills one page, and its index must match that page's place in
        // viewList. For example, schoolGroup1 fills rvPrimary, which is at index 3. Null emissions
        // are ignored.
        viewModel.schoolList.observe(this, Observer {
            it?.let { bindSchoolList(rvAll, it, 0) }
        })
        viewModel.schoolGroup1.observe(this, Observer {
            it?.let { bindSchoolList(rvPrimary, it, 3) }
        })
        viewModel.schoolGroup2.observe(this, Observer {
            it?.let { bindSchoolList(rvMiddle, it, 1) }
        })
        viewModel.schoolGroup3.observe(this, Observer {
            it?.let { bindSchoolList(rvHigh, it, 2) }
        })
        // Only a true value shows the error; false or null leaves the pages unchanged.
        viewModel.schoolLoadFailed.observe(this, Observer {
            if (it == true) showNetError()
        })
        // Arrives after prepareResult, which a row tap in bindSchoolList triggers. The bundle's
        // entries are copied into the intent as extras for LoginMainAct, and an analytics event
        // then records location-based selection as the school selection method.
        viewModel.resultBundle.observe(this, androidx.lifecycle.Observer {
            it?.let {
                val intent = Intent(context, LoginMainAct::class.java)
                intent.putExtras(it)
                startActivity(intent)

                //---数据埋点-----------
                EventTrackerFactory.create()
                    .track(context, "【学校选择】-状态-实名登录页") {
                        put("学校选择方式", "定位选择")
                    }
            }
        })

        // The four page views must exist in viewList before the ViewPager is set up with that
        // list.
        val inflater = LayoutInflater.from(context)
        createPageViews(inflater)
        val vp = requireView().findViewById<ViewPager>(WisdomClassViewIds.locate_school_vp)
        vp.setupWithViewList(viewList)

        setupIndicator(context)
        // Binding keeps the tab highlight in step with page swipes, while title clicks in
        // setupIndicator move the pager the other way.
        ViewPagerHelper.bind(
            requireView().findViewById(WisdomClassViewIds.locate_school_indicator),
            requireView().findViewById(WisdomClassViewIds.locate_school_vp)
        )

        //监听返回按键-----------------------------------------------------
        view?.apply {
            //设置该控件的特征因子是可触摸
            isFocusableInTouchMode = true
            //设置获取焦点，才能触发点击事件的监听
            requestFocus()
            //设置返回键监听
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With no activity the count falls back to -1, so nothing is cleared. The
                    // county is cleared only when the fragment manager holds at least one
                    // back-stack entry.
                    if ((activity?.supportFragmentManager?.backStackEntryCount ?: -1) > 0) {
                        viewModel.clearCounty()
                    }
                }
                // Returning false leaves the back key unconsumed, so the activity's own back
                // handling still runs after this.
                return@setOnKeyListener false
            }
        }

    }

    private fun setupIndicator(context: Context) {
        // The titles (all, junior middle, high, primary) must stay in viewList order so that tab
        // index and page index match.
        val indicatorArray = arrayListOf("全部", "初中", "高中", "小学")

        val navigator = CommonNavigator(context)
        navigator.scrollPivotX = 0.65f
        navigator.leftPadding = 27
        navigator.rightPadding = 27
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return indicatorArray.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    // MODE_EXACTLY draws the line at lineWidth, not stretched to the title's
                    // width.
                    lineHeight = resources.getDimension(R.dimen.common_6dp)
                    lineWidth = resources.getDimension(R.dimen.common_15dp) // 线条宽度
                    roundRadius = resources.getDimension(R.dimen.common_2dp) // 圆角-半径
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator() // 加速，以及动画结束后的减速
                    setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(context).apply {
                    text = indicatorArray[index]
                    // The dimension is read in pixels and passed through pxToDp, because
                    // setTextSize takes a scaled unit rather than raw pixels.
                    setTextSize(resources.getDimension(R.dimen.text_20sp).pxToDp().toFloat())
                    normalColor = ContextCompat.getColor(context, R.color.text_gray_6)
                    selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                    // Tapping a title switches the pager to the page at the same index.
                    setOnClickListener {
                        (requireView().findViewById(
                            WisdomClassViewIds.locate_school_vp
                        ) as ViewPager).currentItem = index
                    }
                }
            }
        }
        requireView().findViewById<MagicIndicator>(WisdomClassViewIds.locate_school_indicator)
            .apply {
                this.navigator = navigator

                // SHOW_DIVIDER_MIDDLE places dividers only between titles, not before the first or
                // after the last. Their width comes from SchoolDividerDrawable.
                navigator.titleContainer.apply {
                    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    dividerDrawable = SchoolDividerDrawable()
                }
            }
    }

    /**
     * A horizontal LinearLayout sizes its divider from the drawable's intrinsic width. Only that
     * width is overridden here, to 12 dp, which gives a fixed gap between tab titles.
     */
    private class SchoolDividerDrawable() : ColorDrawable() {
        override fun getIntrinsicWidth(): Int {
            return 12f.dpToPx()
        }
    }

    private fun createPageViews(inflater: LayoutInflater) {
        // Inflating with the ViewPager as parent but attachToRoot false gives each page proper
        // layout params. Adding the view to the pager is left to the adapter set up by
        // setupWithViewList.
        val vAll = inflater.inflate(
            R.layout.layout_locate_school_list,
            view?.findViewById<ViewPager>(WisdomClassViewIds.locate_school_vp),
            false
        )
        val vPrimary = inflater.inflate(
            R.layout.layout_locate_school_list,
            view?.findViewById<ViewPager>(WisdomClassViewIds.locate_school_vp),
            false
        )
        val vMiddle = inflater.inflate(
            R.layout.layout_locate_school_list,
            view?.findViewById<ViewPager>(WisdomClassViewIds.locate_school_vp),
            false
        )
        val vHigh = inflater.inflate(
            R.layout.layout_locate_school_list,
            view?.findViewById<ViewPager>(WisdomClassViewIds.locate_school_vp),
            false
        )

        rvAll = vAll.findViewById(R.id.locate_school_rv_list)
        rvMiddle = vMiddle.findViewById(R.id.locate_school_rv_list)
        rvHigh = vHigh.findViewById(R.id.locate_school_rv_list)
        rvPrimary = vPrimary.findViewById(R.id.locate_school_rv_list)
        // Each RecyclerView needs its own LayoutManager, because one manager instance cannot be
        // attached to two lists.
        val layoutManager1 = LinearLayoutManager(
            this@LocateSchoolFragment2.context,
            RecyclerView.VERTICAL,
            false
        )
        val layoutManager2 = LinearLayoutManager(
            this@LocateSchoolFragment2.context,
            RecyclerView.VERTICAL,
            false
        )
        val layoutManager3 = LinearLayoutManager(
            this@LocateSchoolFragment2.context,
            RecyclerView.VERTICAL,
            false
        )
        val layoutManager4 = LinearLayoutManager(
            this@LocateSchoolFragment2.context,
            RecyclerView.VERTICAL,
            false
        )
        rvAll.setLayoutManager(layoutManager1)
        rvMiddle.setLayoutManager(layoutManager2)
        rvHigh.setLayoutManager(layoutManager3)
        rvPrimary.setLayoutManager(layoutManager4)


        // This add order fixes the page indices that the observers in initView pass to
        // bindSchoolList.
        viewList.add(vAll)
        viewList.add(vMiddle)
        viewList.add(vHigh)
        viewList.add(vPrimary)

    }

    /**
     * A new adapter is built on every emission. The click position indexes straight into data, so
     * tapping row 2 passes data[2] to prepareResult.
     */
    private fun bindSchoolList(view: RecyclerView, data: ArrayList<LocateSchoolBean>, index: Int) {
        if (data.size > 0) {
            showEmptyState(index, false)
            view.visibility = View.VISIBLE

            val adapter = LocateSchoolAdapter(data).apply {
                setItemClickListener {
                    viewModel.prepareResult(data[it])
                }
            }
            view.adapter = adapter
        } else {
            // An empty list hides the RecyclerView and shows the "no schools found in the current
            // area" message on that page only.
            view.visibility = View.GONE
            showEmptyState(index, true)
        }
    }

    /**
     * status true shows the placeholder image and text; false hides both. Both views are looked up
     * by id inside the page at that index.
     */
    private fun showEmptyState(index: Int, status: Boolean) {
        if (status) {
            viewList[index].findViewById<ImageView>(R.id.login_default_iv).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_df_not_found)
            }
            viewList[index].findViewById<TextView>(R.id.login_default_tv).apply {
                visibility = View.VISIBLE
                text = "在当前区域没有发现学校哦"
            }
        } else {
            val iv: ImageView = viewList[index].findViewById(R.id.login_default_iv)
            val tv: TextView = viewList[index].findViewById(R.id.login_default_tv)
            iv.visibility = View.GONE
            tv.visibility = View.GONE
        }
    }

    /**
     * Puts the network-error image and text on all four pages. The RecyclerViews' visibility is
     * left as it was.
     */
    private fun showNetError() {
        for (page in viewList) {
            page.findViewById<ImageView>(R.id.login_default_iv).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_default_net_error)
            }
        }
        for (page in viewList) {
            page.findViewById<TextView>(R.id.login_default_tv).apply {
                visibility = View.VISIBLE
                text = "网络连接失败"
            }
        }
    }


    override fun initData(context: Context) {
        // Relies on the viewModel assigned in initView; if initView has not run, the lateinit
        // access throws.
        viewModel.requestSchools()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The school data is cleared only after the base class has finished its own teardown.
        viewModel.clearSchools()
    }
}
