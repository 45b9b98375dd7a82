/*
 * Immutable record: isForce is the only Boolean, newVersionCode the only Int, and every other
 * field is a String.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class AppUpdateInfo(val apkUrl: String,
                         val content: String,
                         val isForce: Boolean,
                         val newVersionName: String,
                         val newVersionCode: Int,
                         val md5: String)
