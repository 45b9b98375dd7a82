/*
 * Holds one account's uid, name, type, class and header URL; only realname can be changed after
 * construction.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class ChooseAccountInfoBean(
        val uid: Int,
        val username: String,
        val type: String,
        val classname: String,
        val headerUrl: String,
        var realname: String = ""
)
