/*
 * String fields of a work item plus its Worktype; Gson reads classId from the JSON key "class", a
 * Kotlin keyword.
 */
package com.lanvifen.wisdomclassstu.models.beans

import com.google.gson.annotations.SerializedName

data class WisdomWorkIdBean(
    @SerializedName("class")
    val classId: String,
    val id: String,
    val path: String,
    val rid: String,
    val stuSubmit: String,
    val type: String,
    val worktype: Worktype
)
