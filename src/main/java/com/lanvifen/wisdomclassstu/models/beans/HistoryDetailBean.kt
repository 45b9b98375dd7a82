package com.lanvifen.wisdomclassstu.models.beans

/**
 * Describe:历史成绩详情...
 */
data class HistoryDetailBean(
    val id: String, //数据id
    val name: String, //名称
    val noscore: Boolean, //是否判分 true不判分
    val path: String, //路径
    val score: String, //得分
    val status: Int, //状态
    val worktype: Worktype //作业类型
)
