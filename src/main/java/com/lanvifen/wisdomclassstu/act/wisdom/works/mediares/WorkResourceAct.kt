/*
 * Activity that shows one pushed classroom resource (audio, video, document or picture), chosen by
 * an integer type code in the launching intent. onCreate reads the intent extras, sends an
 * analytics event with the class status and a type label, fills the activity-scoped
 * MediaResViewModel, and only then adds the fragment that matches the type.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.mediares

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import org.json.JSONObject

class WorkResourceAct : BaseOnClassAct() {

    companion object {
        @JvmStatic
        val RES_TYPE_AUDIO: Int = 1
        @JvmStatic
        val RES_TYPE_VIDEO: Int = 2
        @JvmStatic
        val RES_TYPE_DOCUMENT: Int = 3
        @JvmStatic
        val RES_TYPE_PICTURE: Int = 4
    }

    /**
     * Any code outside 1 to 4 throws, so a type of 5 fails with "type 5 is not defined".
     */
    private fun createFragment(type: Int): Fragment = when (type) {
        RES_TYPE_AUDIO -> AudioResFragment()
        RES_TYPE_VIDEO -> VideoResourceFragment()
        RES_TYPE_DOCUMENT -> WebResFragment()
        RES_TYPE_PICTURE -> PictureResFragment()
        else -> throw IllegalArgumentException("type $type is not defined")
    }

    /**
     * Unlike createFragment, an unknown code here gets a fallback label instead of throwing.
     */
    private fun typeLabel(type: Int) = when (type) {
        RES_TYPE_AUDIO -> "音频"
        RES_TYPE_VIDEO -> "视频"
        RES_TYPE_PICTURE -> "图片"
        RES_TYPE_DOCUMENT -> "文档"
        else -> "未知类型"
    }

    override fun onPrepare() {
        super.onPrepare()
    }

    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        if (status == 10) {
            return super.getStatus(status, extraInfo, classId)
        }
        return super.getStatus(status, extraInfo, classId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_resource)
        val title: String = intent.getStringExtra("name") ?: ""
        val videoUrl: String = intent.getStringExtra("url") ?: ""
        // The default of -1 marks a missing extra.
        val type: Int = intent.getIntExtra("type", -1)
        val cover: String = intent.getStringExtra("cover") ?: ""
        val httpUrl: String = intent.getStringExtra("originUrl") ?: ""
        // Only negative codes are rejected here; a positive undefined code such as 7 passes and
        // throws later in createFragment.
        if (type < 0) {
            throw IllegalArgumentException("未设置类型，无法显示内容")
        }
        EventTrackerFactory.create().track(this, "【资源推送】-页面-资源") {
            put("授课类型", LanManager.statusLabel)
            put("资源类型", typeLabel(type))
        }
        // The cover extra is stored as extraUrl.
        ViewModelProvider(this).get(MediaResViewModel::class.java).apply {
            this.title = title
            this.videoUrl = videoUrl
            this.extraUrl = cover
            this.httpUrl = httpUrl
        }
        replaceFragment(R.id.work_res_layout_container, createFragment(type), false)
    }

    override fun pauseHw() {
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }
}
