/*
 * Holds one course history entry; every field has a default, and @JvmOverloads lets Java callers
 * leave out trailing arguments.
 */
package com.lanvifen.wisdomclassstu.models.beans

import com.google.gson.annotations.SerializedName

data class CourseHistoryBean @JvmOverloads constructor(
        val id: String = "0",
        val name: String = "课程",
        @SerializedName("class")
        val _class: String = "班级",
        val score: String = "0",
        val creTime: String = "0",
        val teaId: String = "0",
        val startTime: String = "0",
        val endTime: String = "0",
        val ext: String = "0",
        val bagid: String = "0",
        val is_up: Int = 0,
        val flags: Int = 0,
        val subject: String = "英语"
)
