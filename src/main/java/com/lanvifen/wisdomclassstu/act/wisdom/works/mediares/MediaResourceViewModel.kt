package com.lanvifen.wisdomclassstu.act.wisdom.works.mediares

import androidx.lifecycle.ViewModel

/** The name WorkResourceAct fills and the audio, picture and web pages read: the same class as the video page's. */
typealias MediaResViewModel = MediaResourceViewModel

/**
 * playUrl picks videoUrl when it ends in "mp4", else httpUrl if it starts with "http", else
 * videoUrl again.
 */
class MediaResourceViewModel : ViewModel() {

    /**
     * 标题
     */
    var title: String = ""
    /**
     * 视频地址
     */
    var videoUrl: String = ""
    var extraUrl: String = ""
    var httpUrl: String = ""
    /**
     * 获取视频地址
     */
    val playUrl: String
        get() = if (videoUrl.endsWith("mp4")) {
            videoUrl
        } else if (httpUrl.startsWith("http")) {
            httpUrl
        } else {
            videoUrl
        }
}
