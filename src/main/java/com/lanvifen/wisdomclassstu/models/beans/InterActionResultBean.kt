package com.lanvifen.wisdomclassstu.models.beans

import com.google.gson.annotations.SerializedName

/**
 * 学生端人人对战习结果数据封装类
 */
data class InterActionResultBean (
    val name: String,  //名称
    @SerializedName("avator")
    val avatar: String,   //头像
    val uid: String    //用户id
)
