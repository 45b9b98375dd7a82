/*
 * Holds absolute paths to the app's directories under its external files area, each computed once
 * when AppDirs is first touched, so EkwWisdomStuApp.instance must be set by then. When
 * getExternalFilesDir returns null, the path becomes the text "null".
 */
package com.lanvifen.wisdomclassstu.constants

import android.os.Environment
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp

object AppDirs {
    @JvmField
    val rootDir = "${EkwWisdomStuApp.instance.getExternalFilesDir(null)}"

    @JvmField
    val picturesDir = "${EkwWisdomStuApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}"

    @JvmField
    val recordDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("record")}"

    @JvmField
    val soundDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("sound")}"

    @JvmField
    val packageDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("package")}"

    @JvmField
    val resDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("res")}"

    @JvmField
    val resImageDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("res_image")}"

    @JvmField
    val tempDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("temp")}"

    @JvmField
    val cacheDir = "${EkwWisdomStuApp.instance.getExternalFilesDir("_cache")}"
}
