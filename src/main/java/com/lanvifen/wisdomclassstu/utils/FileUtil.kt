package com.lanvifen.wisdomclassstu.utils

import android.view.View
import com.lanvifen.wisdomclassstu.homework.parse.FileUtils2
import com.lanvifen.wisdomclassstu.util.getDirSize
import com.lanvifen.wisdomclassstu.util.hideKeyboard
import java.io.File

/** File helpers under the name some callers use; they hand on to util/SystemFileUtils and FileUtils2. */
object FileUtil {
    /** 删除目录及其中的所有内容 */
    @JvmStatic
    fun deleteDir(dirPath: String) {
        File(dirPath).deleteRecursively()
    }

    /** 目录大小（字节） */
    @JvmStatic
    fun getSize(dirPath: String): Long = getDirSize(dirPath)

    @JvmStatic
    fun hideSoftInput(view: View) = hideKeyboard(view)

    /** URL 中的文件名 */
    @JvmStatic
    fun getFileNameFromUrl(url: String): String = FileUtils2.getShortFileName(url)
}
