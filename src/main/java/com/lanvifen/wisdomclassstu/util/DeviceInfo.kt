/*
 * Reads the device model, trimmed of surrounding whitespace, and the Android release string from
 * Build.
 */
package com.lanvifen.wisdomclassstu.util

import android.os.Build

class DeviceInfo {
    companion object {
        fun getModel(): String = Build.MODEL.trim()
        fun getOsVersion(): String = Build.VERSION.RELEASE

        /** The same values in property form. */
        val model: String
            @JvmName("modelValue") get() = getModel()

        val osVersion: String
            @JvmName("osVersionValue") get() = getOsVersion()
    }
}
