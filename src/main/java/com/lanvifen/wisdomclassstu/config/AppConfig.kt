package com.lanvifen.wisdomclassstu.config

import com.lanvifen.wisdomclassstu.constants.AppDirs

/**
 * Directories under the names some screens use; they are the app's AppDirs directories.
 */
object AppConfig {
    /** Directory the update APK is downloaded into (DownloadService adds the file name). */
    @JvmField
    val apkFilePath = AppDirs.packageDir

    /** The cache directories the settings screen sizes and clears. */
    @JvmField
    val cacheDir1 = AppDirs.picturesDir

    @JvmField
    val cacheDir2 = AppDirs.resImageDir

    @JvmField
    val cacheDir3 = AppDirs.tempDir

    /** Root of the per-user work recordings: workDir/uid/workId. */
    @JvmField
    val workDir = AppDirs.recordDir
}
