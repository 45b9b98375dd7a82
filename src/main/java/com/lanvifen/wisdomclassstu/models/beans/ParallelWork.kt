package com.lanvifen.wisdomclassstu.models.beans

/**
 * 学生状态
 */
data class ParallelWork(val status: Int,     //学生状态
                        val extraInfo: Int)  //额外信息
