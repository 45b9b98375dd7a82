package com.lanvifen.wisdomclassstu.models.beans

/**
 * @des 定位信息返回
 */
data class LocateSchoolBean(val id: String,
                            val name: String,
                            val st_id: String,
                            val key: String)
