/*
 * Shows the schools of one county in four pager tabs (all, junior high, senior high, primary) and
 * reports the tapped school to the hosting LocateAreaAct. initView builds four copies of one list
 * layout, binds each RecyclerView to an adapter over its own list field, and links the pager to a
 * title indicator. initData registers an observer on the view model and starts the first load.
 * Each response refills the lists in place, sorted by st_id, then refreshes the adapters and shows
 * an empty view on any tab whose list is empty. loadSchools can be called again later to switch
 * county, and it reuses the same observer.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.LocateSchoolAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean
import com.lanvifen.wisdomclassstu.models.beans.NetBaseBean
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.dpToPx
import com.lanvifen.wisdomclassstu.util.pxToDp
import com.lanvifen.wisdomclassstu.util.setupWithViewList
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.viewmodels.LocateSchoolViewModel as LocateSchoolModel
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import kotlinx.android.synthetic.main.frag_locate_school.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 定位学校fragment
 */
class LocateSchoolFragment : BaseFragment() {

    private lateinit var mSchoolListModel: LocateSchoolModel
    /**
     * The four lists are filled and cleared in place and never reassigned, because each lazy
     * adapter below keeps a reference to its list.
     */
    private val mListAll = arrayListOf<LocateSchoolBean>()
    private val mListMiddle = arrayListOf<LocateSchoolBean>()
    private val mListHigh = arrayListOf<LocateSchoolBean>()
    private val mListPrimary = arrayListOf<LocateSchoolBean>()
    private lateinit var loadingDialog: LoadingDialog

    private lateinit var rvAll: RecyclerView
    private lateinit var rvMiddle: RecyclerView
    private lateinit var rvHigh: RecyclerView
    private lateinit var rvPrimary: RecyclerView
    private val adapterAll: LocateSchoolAdapter by lazy { LocateSchoolAdapter(mListAll) }
    private val adapterMiddle: LocateSchoolAdapter by lazy { LocateSchoolAdapter(mListMiddle) }
    private val adapterHigh: LocateSchoolAdapter by lazy { LocateSchoolAdapter(mListHigh) }
    private val adapterPrimary: LocateSchoolAdapter by lazy { LocateSchoolAdapter(mListPrimary) }
    /**
     * Page order is all, middle, high, primary. This must match the titles in setupIndicator and
     * the positions 0 to 3 used by updateTabVisibility.
     */
    private val mViewList = ArrayList<View>(4)

    companion object {

        // Only "countyId" is read in this class. "arg" is stored but never read back here.
        fun newInstance(arg: String, countyId: String): LocateSchoolFragment {
            return LocateSchoolFragment().apply {
                arguments = Bundle().apply {
                    putString("arg", arg)
                    putString("countyId", countyId)
                }
            }
        }
    }

    /**
     *  初始化指示器
     */
    private fun setupIndicator(context: Context) {
        val titles = arrayListOf("全部", "初中", "高中", "小学")
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.leftPadding = 27
        commonNavigator.rightPadding = 27
        // Supplies one title view per entry in titles. Clicking a title sets the pager to the same
        // index, so titles and mViewList must keep the same order.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = indicator.resources.getDimension(R.dimen.common_6dp)
                indicator.lineWidth = indicator.resources.getDimension(R.dimen.common_15dp)
                indicator.roundRadius = indicator.resources.getDimension(R.dimen.common_2dp)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator()
                indicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(context)
                titleView.text = titles[index]
                // The dimension comes back in pixels and is converted to a plain number before it
                // is used as the text size.
                titleView.textSize = pxToDp(titleView.resources.getDimension(R.dimen.text_20sp)).toFloat()
                titleView.normalColor =
                    ContextCompat.getColor(context, R.color.text_gray_6)
                titleView.selectedColor =
                    ContextCompat.getColor(context, R.color.colorPrimary)
                titleView.setOnClickListener {
                    locate_school_vp.currentItem = index
                }
                return titleView
            }
        }
        locate_school_indicator.navigator = commonNavigator
        // Puts a divider between each pair of titles. Its width comes from DividerDrawable's
        // intrinsic width, so the titles get a fixed gap.
        commonNavigator.titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        commonNavigator.titleContainer.dividerDrawable = DividerDrawable()
    }

    /**
     * 初始化viewPager
     */
    private fun initViewPager(inflater: LayoutInflater) {
        // Each page is inflated with the pager as parent, so it gets the right layout params, but
        // it is not attached. The pager adds the pages itself from mViewList.
        val viewAll =
            inflater.inflate(
                R.layout.layout_locate_school_list,
                locate_school_vp,
                false
            )
        val viewMiddle =
            inflater.inflate(
                R.layout.layout_locate_school_list,
                locate_school_vp,
                false
            )
        val viewHigh =
            inflater.inflate(
                R.layout.layout_locate_school_list,
                locate_school_vp,
                false
            )
        val viewPrimary =
            inflater.inflate(
                R.layout.layout_locate_school_list,
                locate_school_vp,
                false
            )
        rvAll = viewAll.findViewById(R.id.locate_school_rv_list)
        rvMiddle = viewMiddle.findViewById(R.id.locate_school_rv_list)
        rvHigh = viewHigh.findViewById(R.id.locate_school_rv_list)
        rvPrimary = viewPrimary.findViewById(R.id.locate_school_rv_list)
        rvAll.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMiddle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvHigh.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvPrimary.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Adapters are bound here, which is the first access to the lazy adapters, before the
        // pages are collected.
        bindAdapters()

        mViewList.add(viewAll)
        mViewList.add(viewMiddle)
        mViewList.add(viewHigh)
        mViewList.add(viewPrimary)
    }

    /**
     * Requires the host activity to be LocateAreaAct, otherwise the cast throws. If "countyId" is
     * missing, the literal text "null" is passed.
     */
    private fun onSchoolSelected(bean: LocateSchoolBean) {
        (activity as LocateAreaAct).selectSchool(
            bean.id,
            bean.name,
            arguments?.getString("countyId") ?: "null"
        )
    }

    /**
     * Only sets the icon and text of a page's empty layout. Whether it is shown is decided by
     * setEmptyVisibility.
     */
    private fun showEmptyView(view: View, iconRes: Int, text: String) {
        view.findViewById<ImageView>(R.id.login_default_iv).setImageResource(iconRes)
        view.findViewById<TextView>(R.id.login_default_tv).text = text
    }

    private fun bindAdapters() {
        rvAll.adapter = adapterAll
        rvMiddle.adapter = adapterMiddle
        rvHigh.adapter = adapterHigh
        rvPrimary.adapter = adapterPrimary

        // Each click is resolved against the same list its adapter was built on, so a position
        // always indexes the list the row came from.
        adapterAll.setItemClickListener { position -> onSchoolSelected(mListAll[position]) }
        adapterMiddle.setItemClickListener { position -> onSchoolSelected(mListMiddle[position]) }
        adapterHigh.setItemClickListener { position -> onSchoolSelected(mListHigh[position]) }
        adapterPrimary.setItemClickListener { position -> onSchoolSelected(mListPrimary[position]) }
    }

    private fun setEmptyVisibility(position: Int, visibility: Int) {
        mViewList[position].findViewById<View>(R.id.locate_school_list_default).visibility =
            visibility
    }

    /**
     * Adapters are refreshed first. Every page then gets the same empty icon and text, and each
     * page's empty view is shown only if that page's list is empty.
     */
    private fun updateEmptyState(hasError: Boolean) {
        adapterAll.notifyDataSetChanged()
        adapterMiddle.notifyDataSetChanged()
        adapterHigh.notifyDataSetChanged()
        adapterPrimary.notifyDataSetChanged()

        // With hasError true, the pages show the network-error icon and the "connection failed"
        // text. Otherwise they show the not-found icon and the "no schools in this area" text.
        val iconRes = if (hasError) R.drawable.ic_default_net_error else R.drawable.ic_df_not_found
        val text = if (hasError) "网络连接失败" else "在当前区域没有发现学校哦"

        mViewList.forEach { showEmptyView(it, iconRes, text) }

        /**
         * 一次性控制 Tab 的显示 默认显示 Tab 如果 ArrayList 为 List.Empty() 则显示 EmptyView
         */
        updateTabVisibility(mListAll, 0)
        updateTabVisibility(mListMiddle, 1)
        updateTabVisibility(mListHigh, 2)
        updateTabVisibility(mListPrimary, 3)
    }

    private fun updateTabVisibility(list: ArrayList<LocateSchoolBean>, position: Int) {
        if (list.isNotEmpty()) {
            setEmptyVisibility(position, View.GONE)
        } else {
            setEmptyVisibility(position, View.VISIBLE)
        }
    }

    /**
     *   加载 countyID 下所有学校
     */
    fun loadSchools(countyId: String) {
        // Replaces the whole arguments bundle with one holding only this county. onSchoolSelected
        // then reports the county that was loaded most recently.
        arguments = Bundle().apply {
            putString("countyId", countyId)
        }
        // Needs loadingDialog from initView and mSchoolListModel from initData. The dialog is
        // dismissed when the observer receives a result.
        loadingDialog.show()
        mSchoolListModel.loadSchoolsByCounty(countyId)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_locate_school
    }

    override fun initView(context: Context) {
        loadingDialog = LoadingDialog(context)
        initViewPager(LayoutInflater.from(context))
        locate_school_vp.setupWithViewList(mViewList)
        setupIndicator(context)
        ViewPagerHelper.bind(locate_school_indicator, locate_school_vp)

        view?.apply {
            // The root view must be focusable and focused, or the key listener below never
            // receives the back key.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Falls back to -1 when there is no activity, so resetCounty runs only when at
                    // least one back-stack entry exists.
                    val count =
                        activity?.supportFragmentManager?.backStackEntryCount ?: -1
                    if (count > 0) {
                        (activity as LocateAreaAct).resetCounty()  // 重置County
                    }
                }
                // Returning false leaves the back event unconsumed, so normal back handling still
                // runs after resetCounty.
                false
            }
        }
    }

    override fun initData(context: Context) {
        val countyId = arguments?.getString("countyId")
        // Obtained before the first loadSchools call, which depends on it. The observer is
        // registered only when an initial countyId exists.
        mSchoolListModel = ViewModelProviders.of(this).get(LocateSchoolModel::class.java)
        if (countyId != null) {
            mSchoolListModel.getSchoolsLiveData()
                .observe(this, Observer<NetBaseBean<ArrayList<LocateSchoolBean>>> { bean ->
                    loadingDialog.dismiss()
                    if (bean != null) {
                        // A status of 0 means success. Any other status clears all four lists, so
                        // the pages never show stale schools.
                        if (bean.status == 0) {
                            mListAll.clear()
                            mListMiddle.clear()
                            mListHigh.clear()
                            mListPrimary.clear()
                            // Every school goes to the All tab, but only st_id "1", "2" or "3"
                            // also fills a typed tab. For example, schools with st_id "1", "2" and
                            // "9" give All 3, Primary 1, Middle 1 and High 0, so the High tab
                            // shows its empty view.
                            mListAll.addAll(bean.data!!)
                            for (school in bean.data!!) {
                                // st_id：1 小学，2 初中，3 高中
                                when (school.st_id) {
                                    "1" -> mListPrimary.add(school)
                                    "2" -> mListMiddle.add(school)
                                    "3" -> mListHigh.add(school)
                                }
                            }
                            updateEmptyState(false)
                        } else {
                            mListAll.clear()
                            mListMiddle.clear()
                            mListHigh.clear()
                            mListPrimary.clear()
                            // A failure message equal to "数据解析失败" (data parse failure) produces no
                            // toast and the not-found view. Any other message is toasted, and the
                            // network-error view is shown.
                            if (bean.msg != "数据解析失败") showToast(context, bean.msg)
                            updateEmptyState(bean.msg != "数据解析失败")
                        }
                    }
                })
            loadSchools(countyId)
        } else {
            DebugLog.logError("countyId is null")
        }
    }

    /**
     * ColorDrawable is used only to carry a fixed size. LinearLayout sizes vertical dividers by
     * intrinsic width, giving 12dp between titles.
     */
    private class DividerDrawable : ColorDrawable() {
        override fun getIntrinsicWidth(): Int {
            return dpToPx(12f)
        }
    }
}
