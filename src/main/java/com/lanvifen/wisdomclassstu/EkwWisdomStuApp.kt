/*
 * Acts as the application entry point: it keeps the login uid and token, starts the
 * crash-reporting, feedback, X5 WebView and sound-engine SDKs in the main process only, and tracks
 * activities to work out whether the app is in the foreground. Activity lifecycle callbacks drive
 * a started-activity counter that triggers the foreground and background handlers, which resume or
 * pause the floating-ball service, flip the course screen-lock flag and toggle eye protection. A
 * weak reference to the resumed activity lets a stored update prompt appear once an activity is on
 * screen. Login changes go through setUidAndToken and clearUserLoginInfo, which keep memory,
 * preferences, the record engine, statistics and the login provider in step.
 */
package com.lanvifen.wisdomclassstu

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Process
import androidx.multidex.MultiDexApplication
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.bugtags.library.Bugtags
import com.bugtags.library.BugtagsOptions
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.WisdomOnClassFlagsAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.models.beans.AppUpdateInfo
import com.lanvifen.wisdomclassstu.plugins.UpdateChecker
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import com.lanvifen.wisdomclassstu.provider.notifyLoginProviderChanged
import com.lanvifen.wisdomclassstu.engine.EngineOptions
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager
import com.lanvifen.wisdomclassstu.userdata.UserInfoCache
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.EyeProtectUtil
import com.lanvifen.wisdomclassstu.util.StringListStore
import com.lanvifen.wisdomclassstu.util.getVersionName
import com.lanvifen.wisdomclassstu.util.hasOverlayPermission
import com.lanvifen.wisdomclassstu.util.spReadBoolean
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.util.spWriteBoolean
import com.lanvifen.wisdomclassstu.util.toast
import com.tencent.smtt.sdk.QbSdk
import java.lang.ref.WeakReference

/**
 * 应用入口，负责初始化各模块以及全局状态管理
 */
class EkwWisdomStuApp : MultiDexApplication() {

    // 用户 UID 和 Token，未登录时为字符串 "null"
    var uid: String = "null"
        /**
         * 获取用户唯一 ID，如果内存中为空则从 SharedPreferences 读取
         *
         * @return 用户 UID
         */
        get() {
            // The literal string "null" marks a missing value, so a process that skipped
            // readLoginInfoFromSP still gets the stored uid on first read; if storage also holds
            // "null", every access reads preferences again.
            if (field == "null") {
                DebugLog.logDebug("uid is null, read from sp")
                field = spReadString("sp_user_uid", "null", "sp_path_provider_info")
            }
            return field
        }
        private set
    var token: String = "null"
        /**
         * 获取用户登录 token，如果内存中为空则从 SharedPreferences 读取
         *
         * @return 用户 token
         */
        get() {
            // Same lazy fallback as uid, using the same preference file but the token key.
            if (field == "null") {
                DebugLog.logDebug("token is null, read from sp")
                field = spReadString("sp_user_token", "null", "sp_path_provider_info")
            }
            return field
        }
        private set
    // 当前活动的 Activity 数量，用于判断应用是否在前台
    private var activityCount = 0

    // Activity 列表，用于管理和销毁活动栈
    private val activities = ArrayList<Activity>()
    // 当前前台 Activity，使用弱引用避免内存泄漏
    private var currentActivityRef: WeakReference<Activity>? = null
    // 待显示的更新信息，用于在 Activity 可用时弹出更新对话框
    private var pendingUpdateInfo: AppUpdateInfo? = null

    override fun onCreate() {
        super.onCreate()
        DebugLog.logError("application onCreate: ", "lifecycle")

        instance = this
        // 仅在主进程中初始化各模块
        val processName = getProcessName(this)
        // Only the process whose name equals the package name gets login data and SDK setup; if no
        // running process matches this pid, getProcessName returns null and setup is skipped, but
        // the lifecycle callbacks are still registered in every process.
        if (processName != null && processName == "com.lanvifen.wisdomclassstu") {
            DebugLog.logDebug(getProcessName(this) ?: "null")
            readLoginInfoFromSP()
            initModules()
        }
        registerActivityCallbacks()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        DebugLog.logError("application onConfigurationChanged: ", "lifecycle")
    }

    /**
     * 初始化各业务模块
     */
    private fun initModules() {
        initBugtags()
        initFeedback()
        initX5Engine()

        // 初始化声音引擎
        initSoundEngine(ApiUrls.getSoundEngineConfigUrl())
    }

    /**
     * 注册 Activity 生命周期回调，用于管理前后台状态和当前 Activity
     */
    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity?) {
                // The counter goes up on start and down on stop, so a switch between activities
                // never hits zero: A starts (0→1, foreground), B starts (1→2), A stops (2→1), B
                // stops (1→0, background).
                if (activityCount < 1) {
                    onAppForeground(activity)
                }
                activityCount++
            }

            override fun onActivityResumed(activity: Activity?) {
                if (activity != null) {
                    // The activity is stored weakly so the application object does not keep a
                    // destroyed activity alive.
                    currentActivityRef = WeakReference(activity)

                    // 如果有待显示的更新信息，立即显示
                    pendingUpdateInfo?.let { updateInfo ->
                        UpdateChecker.showUpdateDialog(activity, updateInfo)
                        // Clearing after showing makes the update dialog appear only on the first
                        // resume after setUpdateInfo.
                        pendingUpdateInfo = null
                    }
                }
            }

            override fun onActivityPaused(activity: Activity?) {
                // Between one activity pausing and the next resuming, getCurrentActivity returns
                // null.
                currentActivityRef = null
            }

            override fun onActivityStopped(activity: Activity?) {
                activityCount--
                if (activityCount == 0) {
                    onAppBackground()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
            }
        })
    }

    /**
     * 根据 SharedPreferences 恢复 uid 和 token
     */
    fun readLoginInfoFromSP() {
        // Unlike the lazy getters, this always overwrites the in-memory values and then tags the
        // crash reporter and the statistics agent with the uid.
        uid = spReadString("sp_user_uid", path = "sp_path_provider_info")
        token = spReadString("sp_user_token", path = "sp_path_provider_info")
        DebugLog.logDebug("resetStatus uid&token from sharedpreference: uid = $uid")
        Bugtags.setUserData("auth", uid)
        stat.sdk.agent.core.StatAgent.getInstance().identify(this, uid, HashMap<String, Any>())
    }

    /**
     * 获取当前进程名称，用于判断是否为主进程
     *
     * @param context 上下文
     * @return 进程名称，可能为空
     */
    private fun getProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.runningAppProcesses?.forEach {
            // Matches by pid, because the process list covers every process of the app and each
            // has its own process name.
            if (it.pid == Process.myPid()) {
                return it.processName
            }
        }
        return null
    }

    /**
     * 应用进入后台时的处理逻辑
     */
    private fun onAppBackground() {
        val context = applicationContext
        if (FloatService.isRunning()) {
            val intent = Intent(context, FloatService::class.java)
            intent.putExtra("lifecycle", "pause")
            context.startService(intent)
        }
        // Leaving the foreground counts as a screen lock for the course session, and eye
        // protection is switched off while no activity is visible.
        CourseSessionManager.screenLocked = true
        EyeProtectUtil.setEyeProtect(this, false)
    }

    /**
     * 应用回到前台时的处理逻辑
     *
     * @param activity 当前前台 Activity
     */
    private fun onAppForeground(activity: Activity?) {
        // When WisdomOnClassFlagsAct is the first activity to start, the float service is not told
        // to resume; the screen-lock flag is cleared in every case.
        if (activity !is WisdomOnClassFlagsAct) {
            val context = applicationContext
            if (FloatService.isRunning()) {
                val intent = Intent(context, FloatService::class.java)
                intent.putExtra("lifecycle", "resume")
                context.startService(intent)
            }
        }
        CourseSessionManager.screenLocked = false

        if (spReadBoolean("sp_eye_protect", false)) {
            if (hasOverlayPermission(this)) {
                EyeProtectUtil.setEyeProtect(this, true)
            } else {
                // If the overlay permission was revoked, the saved eye-protect preference is
                // turned off so later foreground changes stop trying to enable it.
                spWriteBoolean(false, "sp_eye_protect")
            }
        }
    }

    /**
     * 初始化反馈模块，传入应用标识和密钥
     */
    private fun initFeedback() {
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET")
        FeedbackAPI.setBackIcon(R.drawable.ic_setting_close)
    }

    /**
     * 初始化 Bugtags，并配置异常捕获等选项
     */
    private fun initBugtags() {
        // Bugtags starts asynchronously, keeps crash-log tracking and has extended capture turned
        // off.
        val bugtagsOptions = BugtagsOptions.Builder().startAsync(true).trackingCrashLog(true).enableCapturePlus(false).build()

        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0, bugtagsOptions)
    }

    /**
     * 初始化 X5 引擎，用于WebView内核
     */
    private fun initX5Engine() {
        DebugLog.logDebug("init x5 ===================> executed ")
        val startTime = System.currentTimeMillis()
        // The start time goes into the callback so it can log how long core initialisation took.
        QbSdk.initX5Environment(applicationContext, X5PreInitCallback(startTime))
    }

    /**
     * 初始化声音引擎，传入配置 URL
     *
     * @param configUrl 配置 URL，用于获取引擎配置
     */
    fun initSoundEngine(configUrl: String) {
        // These request parameters carry the app version name as driverCode alongside fixed
        // protocol, platform and product values.
        val map = hashMapOf(
            "v" to "1.6", "os" to "Android", "product" to "wisestu", "driverCode" to getVersionName(getInstance())
        )
        val manager = SoundEngineManager.getInstance()
        val builder = EngineOptions.Builder(applicationContext)
        builder.setText(configUrl)
        builder.setParams(map)
        builder.setScale(1.6f)
        manager.init(builder.build())
        // Record-engine registration needs both stored credentials; without them it waits until
        // setUidAndToken runs registerRecordEngine.
        if (uid != "null" && token != "null" && "lanvifen_huawei" != "lanvifen_lan") {
            registerRecordEngine()
        }
    }

    /**
     * 注册录音引擎
     */
    fun registerRecordEngine() {
        val map = hashMapOf(
            "uid" to uid, "token" to token
        )
        // Reads the current uid and token properties, so callers must set them before calling
        // this.
        SoundEngineManager.getInstance().requestEngineConfig(map)
    }

    /**
     * 添加 Activity 到管理栈
     *
     * @param activity 待添加的 Activity
     */
    fun addActivity(activity: Activity) {
        synchronized(this@EkwWisdomStuApp) {
            activities.add(activity)
        }
    }

    /**
     * 从 Activity 管理栈移除指定 Activity
     *
     * @param activity 待移除的 Activity
     */
    fun removeActivity(activity: Activity) {
        synchronized(this@EkwWisdomStuApp) {
            activities.remove(activity)
        }
    }

    /**
     * 关闭指定类型的 Activity
     *
     * @param clz  需要关闭的 Activity 类型
     */
    fun finishActivity(clz: Class<out Activity>) {
        synchronized(this@EkwWisdomStuApp) {
            // Only the first tracked instance whose exact class equals clz is finished; subclasses
            // do not match, and the finished activity stays in the list.
            activities.firstOrNull { it.javaClass == clz }?.finish()
        }
    }

    /**
     * 关闭所有已打开的 Activity
     */
    fun finishAll() {
        // Every list method locks on the application object, so adding, removing and finishing
        // from different threads do not modify the list at the same time.
        synchronized(this@EkwWisdomStuApp) {
            activities.forEach {
                it.finish()
            }
            // The list is cleared after finishing, so finished activities are not finished again
            // by a later call.
            activities.clear()
        }
    }

    /**
     * 判断应用是否处于前台显示状态
     *
     * @return true 表示在前台，false 表示在后台
     */
    fun isForeGround(): Boolean {
        // True only while at least one activity is between onStart and onStop.
        return activityCount > 0
    }

    /**
     * 获取当前前台 Activity（如果存在）
     *
     * @return Activity 对象，可能为空
     */
    fun getCurrentActivity(): Activity? {
        val activity = currentActivityRef?.get()
        // An activity that is finishing is treated like a collected reference, so callers never
        // get one that is closing.
        return if (activity == null || activity.isFinishing) {
            null
        } else {
            activity
        }
    }

    /** 版本名 */
    val versionName: String
        get() = getVersionName()

    /** 带图标的提示 */
    fun showToastWithDuration(msg: String, iconRes: Int) = toast(msg, iconRes)

    /**
     * 设置用户 uid 和 token，并写入 SharedPreferences，同时更新第三方统计信息
     *
     * @param uid   用户 UID
     * @param token 用户 Token
     */
    fun setUidAndToken(uid: String, token: String) {
        // Memory is updated first because registerRecordEngine below reads uid and token from
        // these properties.
        this.uid = uid
        this.token = token
        StringListStore.saveUserCredentials(this, uid, token)
        spWriteBoolean(true, "sp_is_logined", "sp_path_provider_info")
        registerRecordEngine()
        Bugtags.setUserData("auth", uid)
        stat.sdk.agent.core.StatAgent.getInstance().identify(this, uid, HashMap<String, Any>())
        notifyLoginProviderChanged(this)
    }

    /**
     * 清除用户登录信息，重置 uid 和 token，并更新相关存储
     */
    fun clearUserLoginInfo() {
        // Resetting to the "null" marker makes the getters fall back to preferences again, which
        // were also set to "null" just below.
        uid = "null"
        token = "null"
        StringListStore.saveUserCredentials(this, "null", "null")
        spWriteBoolean(false, "sp_is_logined", "sp_path_provider_info")
        // Saving null clears the cached user profile.
        UserInfoCache(getInstance().applicationContext).saveUserInfo(null)
        notifyLoginProviderChanged(this)
    }

    /**
     * 设置待显示的更新信息
     * @param updateInfo 更新信息
     */
    fun setUpdateInfo(updateInfo: AppUpdateInfo) {
        pendingUpdateInfo = updateInfo
    }

    companion object {
        @get:JvmName("instanceValue")
        lateinit var instance: EkwWisdomStuApp
            private set

        /**
         * 获取应用的全局实例
         */
        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun instance() = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext
    }

    /**
     * X5 内核预初始化回调，用于记录初始化耗时
     */
    class X5PreInitCallback(private val start: Long) : QbSdk.PreInitCallback {

        override fun onViewInitFinished(isX5Core: Boolean) {
        }

        override fun onCoreInitFinished() {
            // Elapsed milliseconds are divided with integers, so 2500 ms logs as 2 whole seconds.
            DebugLog.logDebug("init x5 ===================> finished " + (System.currentTimeMillis() - start) / 1000)
        }
    }
}
