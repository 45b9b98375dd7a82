/*
 * Holds one ranking entry; Gson fills avatar from the JSON key "avator", other fields by name.
 */
package com.lanvifen.wisdomclassstu.models.beans

import com.google.gson.annotations.SerializedName

data class OnClassFlagRankBean(
        val uid: String,
        val name: String,
        @SerializedName("avator") val avatar: String,
        val flags: Int
)
