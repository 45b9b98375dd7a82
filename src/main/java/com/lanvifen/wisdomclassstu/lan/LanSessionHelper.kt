package com.lanvifen.wisdomclassstu.lan

import android.app.Activity

/** Readies the class session for the LAN server just found, before the next screen opens. */
object LanSessionHelper {
    fun prepare(activity: Activity) {
        LanConnectionManager.connect()
    }
}
