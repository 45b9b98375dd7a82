package com.lanvifen.wisdomclassstu.manager

import android.content.Context

import com.baidu.location.BDLocation

// Holds the last known location and passes it to the callback on request
object LocationHolder {
    /** The holder itself, as LocateAreaAct reaches it. */
    @JvmStatic
    val instance: LocationHolder
        get() = this

    /**
     * Readable from anywhere but set only inside this object. Null means no location is held.
     */
    var lastLocation: BDLocation? = null
        private set

    /**
     * The callback, when given, receives the held location, which may be null.
     */
    fun getLocation(applicationContext: Context, callback: ((BDLocation?) -> Unit)? = null) {
        val currentLocation = lastLocation
        if (currentLocation != null) {
            // It has last location in memory
            callback?.invoke(currentLocation)
        } else {
            // It does not have a last location in memory
            callback?.invoke(currentLocation)
        }
    }
}
