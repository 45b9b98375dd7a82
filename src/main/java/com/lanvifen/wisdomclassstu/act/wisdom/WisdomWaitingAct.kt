/*
 * Shows a waiting screen to a student who has joined a class, and sends them to the right page
 * when work arrives. If the launching intent sets "beginClass", onCreate first saves the course
 * bag ID and teacher ID to shared preferences and starts the course session through
 * CourseSessionManager. It then inflates the layout and attaches ClassHelper to this activity.
 * pickUpWork overrides BaseOnClassAct and branches on whether the teacher picked the work: picked
 * work opens a result page, while newly assigned work opens an answering screen and closes this
 * one.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

import android.content.Intent
import android.os.Bundle
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper
import com.lanvifen.wisdomclassstu.manager.CourseSessionManager
import com.lanvifen.wisdomclassstu.migrate.act.CourseParserActivity
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.util.spWriteString
import kotlinx.android.synthetic.main.activity_wisdom_waiting.*

class WisdomWaitingAct : BaseOnClassAct() {


    // Set once in onCreate from the "beginClass" extra.
    private var isBeginClass = false
    private fun startCourse() {
        // Each extra is assigned to a non-null String, so a missing extra throws here; a caller
        // that sets "beginClass" must supply all five values.
        val courseId: String = intent.getStringExtra("classBagId")
        val teaId: String = intent.getStringExtra("teaId")
        val classId: String = intent.getStringExtra("classId")
        val courseName: String = intent.getStringExtra("courseName")
        val teaDevice: String = intent.getStringExtra("teaDevice")
        spWriteString(this, courseId, "sp_last_course_bagid")
        spWriteString(this, teaId, "sp_last_course_teaid")
        CourseSessionManager.startCourse(
            applicationContext,
            courseId,
            teaId,
            classId,
            courseName,
            teaDevice
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The course session starts before super.onCreate and before the layout exists, so this
        // step relies only on the intent's extras.
        isBeginClass = intent.getBooleanExtra("beginClass", false)
        if (isBeginClass) {
            startCourse()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wisdom_waiting)
        tv_wisdom_waiting_class_up.text = "已进入课堂"
        tv_wisdom_waiting_class_down.text = "请耐心等待老师播放课件或布置习题~"
        // ClassHelper is attached only after setContentView, so the views already exist.
        ClassHelper.attach(this)
    }

    override fun pauseHw() {

    }

    override fun pickUpWork(
        workType: Worktype,
        hwId: String,
        isTeaPicked: Boolean
    ) {
        // Teacher-picked vote work opens the JS parse page, and other picked work opens the
        // share-rank page with its type and subjective flag.
        if (isTeaPicked) {
            if (workType.isVoteWork) {
                openJsParsePage(hwId)
            } else {
              openShareRank(
                    hwId, workType.hwType,
                    workType.isSubjectiveWork
                )
            }
        } else {
            //收到习题布置去答题
            if (workType.isAsWork) {
                // Assignment work goes to CourseParserActivity, with hwId sent as both "rid" and
                // "id". isPickup is always false on this branch.
                val intent = Intent(this, CourseParserActivity::class.java)
                intent.putExtra("type", workType.hwType)
                intent.putExtra("rid", hwId)
                intent.putExtra("id", hwId)
                intent.putExtra("isHis", false)
                intent.putExtra("localData", false)
                intent.putExtra("isPickup", isTeaPicked)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(
                    applicationContext,
                    WisdomWebViewAct::class.java
                )
                intent.putExtra("newJsType", false)
                intent.putExtra("isSelfSubmit", true)
                intent.putExtra("rid", hwId)
                // The activity is started from the application context, and Android requires
                // FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
    }
}
