/*
 * Hosts the home screen: a bottom bar of radio tabs plus a separate user tab swaps four fragments
 * in one container through switchFragment, which hides the current one and adds or shows the
 * target. onCreate wires the tabs, shows the class fragment, loads the user's name and avatar into
 * the user tab, and stops floating and background services; onDestroy stops them again. A
 * version-update badge follows a SharedPreferences flag, read once at creation and then watched
 * between onResume and onPause. Launch intents from onStart and onNewIntent can pick a tab, and
 * exiting needs a second back press within two seconds.
 */
package com.lanvifen.wisdomclassstu.act

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment
import com.lanvifen.wisdomclassstu.act.history.CourseHistoryFragment
import com.lanvifen.wisdomclassstu.act.usercenter.UserFragment
import com.lanvifen.wisdomclassstu.act.wisdom.search.WisdomClassContainerFragment
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper
import com.lanvifen.wisdomclassstu.interfaces.Refreshable
import com.lanvifen.wisdomclassstu.manager.BeaconService
import com.lanvifen.wisdomclassstu.models.beans.UserInfoBean
import com.lanvifen.wisdomclassstu.plugins.NetworkMonitor
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import com.lanvifen.wisdomclassstu.userdata.AccountRepository
import com.lanvifen.wisdomclassstu.userdata.ResultCallback
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spReadBoolean
import com.lanvifen.wisdomclassstu.util.spWriteBoolean
import com.lanvifen.wisdomclassstu.util.stopServiceByName
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // The tab fragments are created once with the activity and reused; switchFragment only hides
    // and shows them, so each keeps its state across tab changes.
    private val classFragment = WisdomClassContainerFragment.newInstance()
    private val historyFragment = CourseHistoryFragment.newInstance("history")
    private val userFragment = UserFragment.newInstance(0)
    // Null only until the first switchFragment call in onCreate; afterwards it is the fragment
    // last made visible, and switchFragment compares against it to skip redundant transactions.
    private var currentFragment: BaseFragment? = null // 当前显示的fm
    // Time in milliseconds of the back press that showed the exit hint; zero until the first
    // press, so the first press never exits because the current time minus zero is far above 2000.
    private var lastBackPressTime = 0L


    // Keeps whatever arguments newInstance already set and adds the page address under "url",
    // creating a Bundle only if none exists.
    private val rewardFragment: BaseWebViewFragment = BaseWebViewFragment.newInstance("flags").apply {
        val args = this.arguments ?: Bundle()
        args.putString("url", "https://mapi.learnapp.example/url/getpage?renderpage=stuRewardCenter")
        this.arguments = args
    }

    // Assigned in loadUserInfo during onCreate; onResume and onPause use it, which works only
    // because onCreate always runs before them.
    private lateinit var updateSp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The stored flag is read here, before the preference listener is registered, so the first
        // render already shows the right badge state.
        initBadgeState()
        setupTabListeners()
        switchFragment(classFragment)
        // The tab listener is already installed, so this check fires it; its
        // switchFragment(classFragment) returns at once since classFragment is already current,
        // leaving only the user-tab reset.
        tab_rg_root.check(R.id.main_tab_onclass)
        // 加载用户信息
        loadUserInfo()
        ClassHelper.setup(this)
        if (FloatService.isShowing(this)) {
            FloatService.stop(this)
        }
        stopServiceByName("com.baidu.location.f")
        registerNetworkMonitor()
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkMonitor.unregister(this)
        stopService(Intent(this, BeaconService::class.java))
        FloatService.stop(this)
        LanManager.stop()
    }

    // 设置tab按钮点击监听器
    private fun setupTabListeners() {
        // 底部用户中心按钮的点击监听器
        main_tab_user.setOnClickListener {
            // The user tab is outside the RadioGroup, so clearing the group leaves no radio tab
            // highlighted and lets a later tap on any radio tab count as a change; clearCheck
            // reports id -1 to the listener, which matches no branch and does nothing.
            tab_rg_root.clearCheck()
            setUserTabSelected() // 设置个人中心tab为选中状态
            if (currentFragment !is UserFragment) {
                switchFragment(userFragment)
            }
        }

        // 底部课程进度和课程切换的监听器
        tab_rg_root.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Each branch shows its fragment and greys out the user tab; the history and
                // reward branches also send a page-view event.
                when (checkedId) {
                    R.id.main_tab_onclass -> {
                        switchFragment(classFragment)
                        setUserTabUnselected() // 设置个人中心tab为未选中状态
                    }
                    R.id.main_tab_history -> {
                        switchFragment(historyFragment)
                        EventTrackerFactory.create()
                            .trackEvent(applicationContext, "【课程历史】-页面-课程历史页")
                        setUserTabUnselected() // 设置个人中心tab为未选中状态
                    }
                    R.id.main_tab_flags -> {
                        switchFragment(rewardFragment)
                        EventTrackerFactory.create()
                            .trackEvent(applicationContext, "【我的奖励】-页面-我的奖励页")
                        setUserTabUnselected() // 设置个人中心tab为未选中状态
                    }
                }
            }
        })
    }

    // 初始化个人中心按钮右上部的小红点
    private fun initBadgeState() {
        setBadgeVisible(spReadBoolean(this, "sp_has_newversion", false))
    }

    private fun setBadgeVisible(isVisible: Boolean) {
        main_tab_user_iv_badge.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    // Any key change in the watched preferences file triggers this, so it rereads the update flag
    // itself instead of using the changed key; a missing flag or null preferences hide the badge.
    private val updateSpListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, _ ->
            setBadgeVisible(sharedPreferences?.getBoolean("sp_has_newversion", false) ?: false)
        }

    // 注册网络变化监听通知
    private fun registerNetworkMonitor() {
        NetworkMonitor.getInstance(this).setOnNetStateChanged {
            // it is true when the network is available; the update check is retried only while
            // UpdateChecker reports one as pending.
            if (it && UpdateChecker.isCheckingUpdate()) { // 有网并且弹框需要启动
                UpdateChecker.autoCheckUpdate(this)
            }
        }
    }

    // Only one fragment is visible at a time. Example: the first tap on history finds
    // historyFragment not added, so it is added without a refresh; coming back later finds it
    // added, shows it and calls refresh if it implements Refreshable.
    private fun switchFragment(target: BaseFragment) {
        if (target == currentFragment) { // 如果展示的是目前的界面,不需要切换
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) { // 如果已经有了fm,那么只需要进行,隐藏操作
            transaction.hide(currentFragment!!)
        }
        if (!target.isAdded) { // 如果未被添加,则添加到content内
            DebugLog.log("${target.javaClass.simpleName} add ++")
            transaction.add(R.id.main_layout_content, target, target.javaClass.simpleName)
        } else { // 界面不是当前界面，且已经被加载过，此时只需要切换显示
            DebugLog.log("${target.javaClass.simpleName} show ++")
            transaction.show(target)
            // 已加载过的界面再次显示时，执行刷新回调
            if (target is Refreshable) {
                target.refresh()
            }
        }
        // Set before commit so that any later switch compares against the new target, even before
        // the transaction has run.
        currentFragment = target
        transaction.commit()
    }

    // 将用户个人中心tab设置为选中状态
    private fun setUserTabSelected() {
        // The avatar ring colour and the name's selected state together mark the user tab as
        // active; setUserTabUnselected reverses both.
        main_tab_user_iv_avatar.setRingColor(resources.getColor(R.color.colorPrimary))
        main_tab_user_tv_name.isSelected = true
    }

    // 将用户个人中心tab设置为未选中状态
    private fun setUserTabUnselected() {
        main_tab_user_iv_avatar.setRingColor(resources.getColor(R.color.gray_f1f1f1))
        main_tab_user_tv_name.isSelected = false
    }

    // 加载用户信息，更新用户昵称和头像
    private fun loadUserInfo() {
        // 已登录后，加载用户信息
        AccountRepository.create(applicationContext).getUserInfo(object : ResultCallback<UserInfoBean> {
            // Only a successful lookup changes the tab; the default drawable shows while the
            // avatar loads and also replaces it when loading fails.
            override fun onSuccess(result: UserInfoBean) {
                main_tab_user_tv_name.text = result.nicename
                loadImageUrl(
                    this@MainActivity,
                    result.avatar
                ).apply {
                    placeholder(R.drawable.ic_random_pick_avatar_default)
                    error(R.drawable.ic_random_pick_avatar_default)
                }.into(main_tab_user_iv_avatar)
            }

            // Errors are ignored, leaving the name and avatar as the layout defines them.
            override fun onError(code: Int, errMsg: String) {
            }
        },false)
        // 用于监听版本更新小红点状态
        updateSp = getSharedPreferences("sp_has_newversion", Context.MODE_PRIVATE)
    }

    // 处理从launcher启动时携带的参数
    private fun handleLaunchIntent(intent: Intent) {
        // Only intents whose data URI has a from query parameter are handled; with from=launcher,
        // services are stopped and the update flag is written, then target=history opens history
        // while any other target opens the class tab.
        intent.data?.also{
            val from = it.getQueryParameter("from")
            val to = it.getQueryParameter("target")
            if (from != null) {
                if ("launcher" == from) {
                    stopService(Intent(this, BeaconService::class.java))
                    FloatService.stop(this)
                    LanManager.stop()
                    spWriteBoolean(this, false, "sp_has_newversion")
                    if ("history" == to) {
                        tab_rg_root.check(R.id.main_tab_history)
                        switchFragment(historyFragment)
                    } else {
                        tab_rg_root.check(R.id.main_tab_onclass)
                        switchFragment(classFragment)
                        classFragment.onHide()
                    }
                }
                // Replaces the handled intent with an empty one so the next onStart, which reads
                // getIntent, finds no data and does not repeat the launcher handling.
                setIntent(Intent())
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回按钮
            val nowTime = System.currentTimeMillis()
            // Example: a press at 10000 ms stores the time and shows the hint; a press at 11500 ms
            // is 1500 ms later, under 2000, so all activities finish; a press at 12500 ms would
            // instead store the new time and show the hint again.
            if (nowTime - lastBackPressTime < 2000L) {
                EkwWisdomStuApp.instance.finishAll()
            } else {
                lastBackPressTime = nowTime
                showToast(this@MainActivity, "再按一次退出程序")
            }
            // Back is always consumed here, so the default handling that would finish only this
            // activity never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A courseEnd extra makes the class fragment show itself again before any launcher data is
        // processed.
        if (intent?.getBooleanExtra("courseEnd", false) == true) {
            classFragment.onShow()
        }
        // Handled directly because getIntent keeps returning the earlier intent unless setIntent
        // is called, so onStart would not see this one.
        intent?.apply(this::handleLaunchIntent)
    }

    override fun onPause() {
        super.onPause()
        // Registering in onResume and unregistering here keeps the badge listener active only
        // while the activity is in the foreground, with each registration matched by one removal.
        updateSp.unregisterOnSharedPreferenceChangeListener(updateSpListener)
    }

    override fun onResume() {
        super.onResume()
        updateSp.registerOnSharedPreferenceChangeListener(updateSpListener)
    }

    override fun onStart() {
        super.onStart()
        handleLaunchIntent(intent)
    }
}
