package com.lanvifen.wisdomclassstu.models.beans

import com.google.gson.annotations.SerializedName

/**
 * @Description :教师端课程数据
 */
data class CourseNowBean(
    val id: String,
    val name: String, //设置名
    @SerializedName("class")
    val _class: String, //班级名称
    val subject: String, //学科.. 语数英等等.
    val score: String, //成绩
    val creTime: String, //创建时间..
    val teaId: String, //老师id..
    val startTime: String, //开始时间
    val endTime: String, //结束时间
    val ext: String, //正在做的数据
    val bagid: String,
    val classname: String,
    val teachername: String,
    val ppt: List<Ppt>, //数据列表
    val resPackageUrl: String, //画笔资源包地址..
    val resPackageMD5: String, //画笔资源包MD5...
    val isValid: Boolean, //资源包是否有效
    val teaDevice: String //设备型号..
)
