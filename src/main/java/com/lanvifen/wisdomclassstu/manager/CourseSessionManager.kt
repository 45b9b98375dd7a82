/*
 * Tracks the in-class pages and turns teacher commands into page callbacks and MDM broadcasts.
 * Pages register through pushActivity/popActivity (or ActivityLifecycleHub), but only after
 * startCourse has set beaconActive. dispatchAction then offers each event to the pages from the
 * top of the stack downward. The lock and site-control handlers compare each command with a cached
 * flag, so a repeated command sends no second broadcast. startCourse resets the MDM state and
 * launches BeaconService, and endCourse returns to MainActivity and stops the float ball and
 * LanManager.
 */
package com.lanvifen.wisdomclassstu.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.interfaces.StatusChecker
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.widgets.PopupSnackBar as SnackBarPopup

/**
 * 课堂会话单例。
 *
 * <ul>
 *   <li>activityStack：维护实现了 StatusChecker 的页面栈，收到课堂事件时交给页面处理。</li>
 *   <li>dispatchAction / dispatchInteraction：从栈顶开始分发事件。</li>
 *   <li>onLockStateChanged / onSiteControlChanged：根据老师的指令切换锁屏与网站管控，并在栈顶页面提示。</li>
 *   <li>startCourse / endCourse：上课拉起 BeaconService；下课拉起 MainActivity 并停止悬浮球与 LAN 服务。</li>
 * </ul>
 */
object CourseSessionManager {

    /** StatusChecker 页面栈；事件从栈顶开始分发。 */
    private val activityStack: ArrayList<StatusChecker> = ArrayList()

    /** 当前课程 id，startCourse 时写入（上课前为空）。 */
    @get:JvmName("courseIdValue")
    var courseId: String = ""

    /**
     * The property getter is renamed via JvmName so it does not clash on the JVM with this
     * explicit getCourseId().
     */
    fun getCourseId(): String = courseId

    /** 老师设备类型，上课时写入，下课时清空。 */
    private var teaDeviceType: String = ""

    /** 上课中标记：startCourse 置 true，endCourse 置 false。 */
    var beaconActive: Boolean = false
        /**
         * Only startCourse and endCourse change this flag, and pushActivity checks it before
         * adding a page.
         */
        private set

    /** 最后一次 dispatchAction 收到的 eventType。 */
    @get:JvmName("lastEventTypeValue")
    var lastEventType: Int = 0
        /**
         * The private setter means only dispatchAction records event types.
         */
        private set

    fun getLastEventType(): Int = lastEventType

    /** 屏幕锁定标记，供外部读写。 */
    var screenLocked: Boolean = false

    /** 导航栏是否已被锁定，只有状态变化才广播 MDM。 */
    private var navLocked: Boolean = false

    /** 上次网站管控状态（初值 true），和新值比较以决定要不要"开|关网站管控"的 MDM 广播。 */
    private var siteControlOn: Boolean = true

    /**
     * Pages created while beaconActive is false are never stacked, so they receive no dispatched
     * events and no snackbars.
     */
    fun pushActivity(activity: StatusChecker) {
        if (!beaconActive) return
        synchronized(this) {
            activityStack.add(activity)
            DebugLog.log("add beacon act ${activity.javaClass.simpleName}")
        }
        DebugLog.log("课程页面栈深 ${activityStack.size}")
    }

    /** 课程页面创建 / 销毁时入栈、出栈（BaseOnClassAct 使用的名字）。 */
    object ActivityLifecycleHub {
        /**
         * Both delegates run on the object itself, so they share the same stack and the same
         * beaconActive gate.
         */
        fun onCreated(activity: StatusChecker) = pushActivity(activity)

        fun onDestroyed(activity: StatusChecker) = popActivity(activity)
    }

    fun popActivity(activity: StatusChecker) {
        // The early return needs both conditions. After endCourse clears beaconActive, pages still
        // on the stack can be removed when they are destroyed, because endCourse never clears the
        // stack itself.
        if (!beaconActive && activityStack.isEmpty()) return
        synchronized(this) {
            if (activityStack.contains(activity)) {
                activityStack.remove(activity)
                DebugLog.log("remove beacon act ${activity.javaClass.simpleName}")
            }
        }
        DebugLog.log("课程页面栈深 ${activityStack.size}")
    }

    /**
     * 锁屏状态变化（1 锁定 / 0 解锁）：只有与当前不同才广播 MDM，成功后在栈顶页面提示。
     */
    fun onLockStateChanged(changedState: Int, context: Context) {
        // Values other than 1 and 0 are ignored.
        when (changedState) {
            1 -> {
                if (!navLocked) {
                    val ok = context.mdmLockNavigations()
                    // The flag flips even when ok is false. ok only reports whether the launcher
                    // is installed, so a false result skips the snackbar but the state still
                    // changes.
                    navLocked = true
                    if (ok && activityStack.size > 0) {
                        // The top page is the last list element. It is cast to Activity for the
                        // snackbar, so every stacked StatusChecker must be an Activity.
                        SnackBarPopup(activityStack[activityStack.size - 1] as Activity,
                            "教师已锁屏，该设备系统虚拟按键暂时被屏蔽", 0)
                            .showWithTimeout()
                    }
                }
            }
            0 -> {
                if (navLocked) {
                    val ok = context.mdmUnlockNavigations()
                    navLocked = false
                    if (ok && activityStack.size > 0) {
                        SnackBarPopup(activityStack[activityStack.size - 1] as Activity,
                            "教师已解锁屏幕，该设备系统虚拟按键恢复正常", 1)
                            .showWithTimeout()
                    }
                }
            }
        }
    }

    /**
     * 网站管控状态变化（0 开启管控 / 1 关闭管控）：只有与当前不同才广播 MDM，成功后在栈顶页面提示。
     */
    fun onSiteControlChanged(changedState: Int, context: Context) {
        // Trace from the initial siteControlOn = true. Command 1 sends duration 3600 and sets the
        // flag to false. A second 1 does nothing. Command 0 then sends duration 0 and sets the
        // flag back to true.
        when (changedState) {
            0 -> {
                if (!siteControlOn) {
                    val ok = context.mdmReleaseNetControl(0)
                    if (ok && !activityStack.isEmpty()) {
                        SnackBarPopup(activityStack[activityStack.size - 1] as Activity,
                            "教师开启网站管控，该设备无法访问未经允许的网站", 0)
                            .showWithTimeout()
                    }
                    siteControlOn = true
                }
            }
            1 -> {
                if (siteControlOn) {
                    val ok = context.mdmReleaseNetControl(3600)
                    if (ok && !activityStack.isEmpty()) {
                        SnackBarPopup(activityStack[activityStack.size - 1] as Activity,
                            "教师关闭网站管控，该设备可以访问任意网站", 1)
                            .showWithTimeout()
                    }
                    siteControlOn = false
                }
            }
        }
    }

    /**
     * 收到课堂事件后从栈顶往下依次询问页面，第一个返回 true 的页面处理后停止。
     */
    fun dispatchAction(eventType: Int, extraInfo: String, classId: String) {
        // The event type is recorded before the empty check, so it updates even when no page is
        // stacked.
        lastEventType = eventType
        DebugLog.log("课程页面栈深 ${activityStack.size}")
        if (activityStack.isEmpty()) return
        // With stack [A, B, C], C is asked first. If C returns false and B returns true, A is
        // never asked.
        for (i in activityStack.size - 1 downTo 0) {
            if (activityStack[i].getStatus(eventType, extraInfo, classId)) {
                DebugLog.logError("dispatchActions", activityStack[i].toString())
                break
            }
        }
    }

    /**
     * 互动事件：eventType 加 100 后交给 dispatchAction。
     */
    fun dispatchInteraction(eventId: Int, interactionInfo: String, classId: String) {
        // Interaction ids share the event-type space shifted by 100. For example, eventId 5 is
        // dispatched as eventType 105.
        dispatchAction(eventId + 100, interactionInfo, classId)
    }

    /** 老师设备平台："pc" 返回 "PC"，其余返回 "PAD"。 */
    fun getTeaDevicePlatform(): String = when (teaDeviceType) {
        "pc" -> "PC"
        "ios", "Android" -> "PAD"
        else -> "PAD"
    }

    /**
     * 上课前重置 MDM 状态：解锁导航栏，恢复网站管控。
     */
    private fun resetMdmState() {
        // The application context is used, and the results are ignored. Both flags are set
        // unconditionally, so the next lock or site-control command compares against a known
        // state.
        EkwWisdomStuApp.appContext.mdmUnlockNavigations()
        navLocked = false
        EkwWisdomStuApp.appContext.mdmReleaseNetControl(0)
        siteControlOn = true
    }

    /** 上课总入口。 */
    fun startCourse(
        context: Context, courseId: String, teaId: String, classId: String,
        courseName: String, teaDevice: String
    ) {
        // The MDM state is reset before the service starts, so a lock or site-control state from a
        // previous course does not carry over.
        resetMdmState()
        startBeaconService(context, courseId, teaId, classId, courseName)
        beaconActive = true
        teaDeviceType = teaDevice
        this.courseId = courseId
        // setActive is passed true here. If FloatService then reports active, it receives a
        // "resume" lifecycle extra through startService.
        FloatService.setActive(beaconActive)
        // 悬浮球服务处于激活状态时通知其恢复
        if (FloatService.isActive()) {
            val intent = Intent(context, FloatService::class.java)
            intent.putExtra("lifecycle", "resume")
            context.startService(intent)
        }
    }

    /** 拉起课堂 BeaconService。 */
    fun startBeaconService(
        context: Context,
        courseId: String,
        teaId: String,
        classId: String,
        courseName: String
    ) {
        // BeaconService receives the four course identifiers as string extras.
        val intent = Intent(context, BeaconService::class.java).apply {
            putExtra("courseId", courseId)
            putExtra("teaId", teaId)
            putExtra("classId", classId)
            putExtra("courseName", courseName)
        }
        context.startService(intent)
    }

    /** 下课主路径。 */
    fun endCourse(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as a
        // service. The "courseEnd" extra tells MainActivity why it was opened.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("courseEnd", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        // The page stack is not cleared here. Pages leave it through popActivity when they are
        // destroyed.
        beaconActive = false
        teaDeviceType = ""
        FloatService.stopFloatBall(context)
        LanManager.stop()
    }

}
