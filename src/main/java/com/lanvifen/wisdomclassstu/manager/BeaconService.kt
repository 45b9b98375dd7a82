/*
 * Keeps a class session alive as a foreground service. Once started with course, teacher and class
 * ids, it posts a beacon every 3 seconds and turns each JSON reply into calls on
 * CourseSessionManager. Lock screen, site control and float ball values are applied on every
 * reply, and status 2 stops the service and ends the course. Other statuses are forwarded only
 * when they differ from what parallelStatus and the last* fields remember. The timer field both
 * runs the polling and marks the service as already started, so later start commands are ignored.
 * Failed requests are counted, and only repeated failures raise the network toast.
 */
package com.lanvifen.wisdomclassstu.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.plugins.floatball.FloatService
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast

import org.json.JSONException
import org.json.JSONObject

import java.util.Timer
import java.util.TimerTask

class BeaconService : Service() {

    private lateinit var notificationManager : NotificationManager

    private var timer: Timer? = null
    private var timerTask : TimerTask? = null

    private var parallelStatus = 0      // 上次 parallelWork 状态
    /**
     * Failure bookkeeping for the beacon: errorCount only counts failures while connectionFailed
     * is false, and connectionFailed stays true from the toast until the next successful reply.
     */
    private var errorCount = 0
    private var connectionFailed = false

    private val notificationId      = 1001

    private var lastStatus          = 1     // 上次心跳状态
    private var lastRecordId        = ""    // 上次心跳 recordId
    private var lastExtraInfo       = ""    // 上次心跳 extra info
    private var lastInteractionInfo = ""    // 上次 parallelWork extra info

    /**
     * Read from the start intent before the notification is built, because it becomes the
     * notification text.
     */
    private var courseName          = ""


    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A second start while polling is already running returns here. Its extras are ignored and
        // no second timer is scheduled.
        if (timer != null) {
            return Service.START_NOT_STICKY
        }
        val courseId   = intent?.getStringExtra("courseId")     ?: ""
        val teacherId  = intent?.getStringExtra("teaId")        ?: ""
        val classId    = intent?.getStringExtra("classId")      ?: ""
        courseName     = intent?.getStringExtra("courseName")   ?: ""

        // Any missing id leaves the service without a foreground notification or timer. With
        // START_NOT_STICKY the system will not restart it on its own.
        if (courseId == "" || teacherId == "" || classId == "") {
            return Service.START_NOT_STICKY
        }

        // 启动前台提醒事项
        val notification = createForegroundNotification()
        startForeground(notificationId, notification)


        //3s心跳
        timerTask = object : TimerTask() {
            override fun run() {
                requestBeacon(courseId, teacherId, classId)
            }
        }
        timer = Timer()
        // Delay 0 sends the first beacon at once. Period 3000 ms repeats it on the timer's own
        // thread until the timer is cancelled.
        timerTask?.let { timer!!.schedule(it, 0L, 3000L)}

        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * 根据服务器返回参数执行悬浮球操作: 若app处在前台且flags大于0, 显示悬浮球
     * @param flags 悬浮球样式, 0 表示不显示
     */
    private fun showFloatBallIfForeground(flags : Int) {
        if (flags > 0 && EkwWisdomStuApp.getInstance().isForeGround()) {
            FloatService.start2(applicationContext,flags)
        }
    }

    /**
     * From Android O a notification needs a channel, so the channel is created with high
     * importance and the builder is rebuilt with its id. Older versions keep the builder without a
     * channel.
     */
    private fun createForegroundNotification(): Notification {
        var builder = NotificationCompat.Builder(this)
        val channelName = "课堂内状态栏提示"
        val channelId = "lanvifen_wisstu_onclass"
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(this, channelId)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher_notification)
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        builder.setContentTitle("课堂进行中")
        builder.setContentText(courseName)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        return builder.build()
    }

    private fun checkNetwork() {
        if (!CourseSessionManager.screenLocked) {
            showToast(this,"网络连接失败，请检查网络设置")
        }
    }

    private fun requestBeacon(courseId: String, teaId: String, classId: String) {
        val api = HttpRequestApi.factory.getApi()
        api.post(ApiUrls.beaconUrl(), hashMapOf(
                "classid" to classId,
                "tid" to teaId,
                "classbagid" to courseId),
                { response ->
                    // 处理请求成功的回调
                    connectionFailed = false
                    // 网络请求成功
                    try {
                        val data = JSONObject(response)
                        val recordId = data.optString("recordId", "")
                        // A missing status throws JSONException and a non-numeric one throws
                        // NumberFormatException. Both are caught below, so the whole reply is
                        // skipped, including the lock, site control and float ball updates that
                        // follow.
                        val status = Integer.parseInt(data.getString("status"))
                        val extraInfo = data.optString("extraInfo", "")

                        // Absent keys fall back to defaults: lockscreen 0, webcontrol 1 and flags
                        // 0, and flags 0 never shows the float ball.
                        val lockState = data.optInt("lockscreen", 0)
                        CourseSessionManager.onLockStateChanged(lockState,applicationContext)

                        val siteControlState = data.optInt("webcontrol", 1)
                        CourseSessionManager.onSiteControlChanged(siteControlState,applicationContext)

                        val flags = data.optInt("flags", 0)
                        showFloatBallIfForeground(flags)

                        DebugLog.logDebug("status=$status, extraInfo=$extraInfo")

                        // Status 2 ends the session: the service is stopped before the course is
                        // ended. Returning here skips the parallelWork and action dispatch for
                        // this reply.
                        when (status) {
                            2 -> {
                                this@BeaconService.stopSelf()
                                CourseSessionManager.endCourse(applicationContext)
                                return@post
                            }
                        }

                        // 处理 parallelWork 状态
                        data.optJSONObject("parallelWork")?.let {
                            val pstatus   = it.optInt("status", 0)
                            val extraInfo = it.optString("extraInfo", "")
                            // An interaction counts as new when its status changed, or when its
                            // extraInfo changed to something other than "0". Example: with
                            // parallelStatus 3 and lastInteractionInfo "a", a reply of status 3
                            // with extraInfo "b" dispatches again. Status 3 with extraInfo "0"
                            // changes nothing and returns at the else branch.
                            if (pstatus != parallelStatus || (extraInfo != lastInteractionInfo && extraInfo != "0")) {
                                // 状态改变
                                parallelStatus = pstatus
                                lastInteractionInfo = extraInfo
                                // A non-zero interaction status takes over this reply and skips
                                // action dispatch. A change back to 0 sends an empty interaction
                                // once and then lets the action checks run.
                                if (pstatus != 0) {
                                    CourseSessionManager.dispatchInteraction(pstatus, extraInfo, classId)
                                    return@post
                                } else {
                                    CourseSessionManager.dispatchInteraction(0, "",classId)
                                }
                            } else if (pstatus != 0) {
                                // An unchanged, still active interaction keeps suppressing actions
                                // on every later beacon.
                                return@post
                            }
                        }

                        DebugLog.logDebug("last-status=$lastStatus, lastRecordId=$lastRecordId, last-extraInfo=$lastExtraInfo")

                        // recordId 改变时分发新状态; 未变且 status == 4 时仅在 extraInfo 改变后再次分发
                        if (lastRecordId != recordId) {
                            // A new recordId always dispatches once. Because lastRecordId starts
                            // empty, a first reply with no recordId dispatches nothing unless it
                            // has status 4 and a non-empty extraInfo.
                            lastStatus   = status
                            lastExtraInfo = extraInfo
                            lastRecordId = recordId
                            CourseSessionManager.dispatchAction(status, extraInfo, courseId)

                        } else {
                            // The same record is dispatched again only in status 4, and only when
                            // extraInfo differs from the last one sent, so repeated identical
                            // replies cause no dispatch.
                            if (status == 4) {
                                if (lastExtraInfo != extraInfo) {
                                    CourseSessionManager.dispatchAction(status, extraInfo, courseId)
                                    lastExtraInfo = extraInfo
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        DebugLog.logDebug("beacon data error: ${e.message}")
                    } catch (e: NumberFormatException) {
                        DebugLog.logDebug("beacon data error: ${e.message}")
                    }
                },
                { _, _ -> // 处理请求失败的回调
                    if (!connectionFailed) {
                        errorCount += 1
                    }
                    // Trace: the first failure makes errorCount 1. The second makes it 2, which
                    // sets connectionFailed, resets the count and shows the toast. Further
                    // failures neither count nor toast until a successful reply clears
                    // connectionFailed.
                    if (errorCount > 1) {
                        connectionFailed = true
                        errorCount = 0
                        checkNetwork()
                    }
                })
    }

}
