package com.lanvifen.wisdomclassstu.models.beans

/**
 * @des 登录信息Bean
 */
data class LoginInfoBean(
        val uid: String = "null",
        val token: String = "null")
