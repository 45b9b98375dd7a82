/*
 * Groups file and device helpers that never throw to the caller. Each file function wraps its work
 * in a try block and falls back to doing nothing or returning 0. The directory walkers recurse
 * through listFiles, and clearDirectory and getDirSize reuse deleteFile and getFileSize for each
 * file. extractTarGz unpacks a gzip-compressed tar into a target directory and writes only inside
 * it. The SystemFileUtils object forwards to these top-level functions so they can be called as
 * static methods.
 */
package com.lanvifen.wisdomclassstu.util

import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 清除目录中的所有内容
 * @param dirPath 目录路径
 */
fun clearDirectory(dirPath: String) {
    try {
        val dir = File(dirPath)
        if (dir.isDirectory) {
            // Only files are deleted; the given directory and every nested one are kept but
            // emptied. Example: dir/a/b.txt loses b.txt while dir/a stays. An exception stops the
            // walk silently and leaves whatever was not yet reached.
            dir.listFiles().forEach { file ->
                if (file.isDirectory) clearDirectory(file.absolutePath)
                if (file.isFile) deleteFile(file.absolutePath)
            }
        }
    } catch (ignored: Exception) {
    }
}

/**
 * 隐藏软件盘
 */
fun hideKeyboard(viewForToken: View) {
    val inputManager = EkwWisdomStuApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(viewForToken.windowToken, 0)
}

/**
 * 解压到指定目录
 * @receiver 解压文件对象
 * @param targetPath 解压目录
 */
fun File.extractTarGz(targetPath: String) {
    var stream: InputStream? = null
    try {
        if (name.contains("../")) return
        val buffer = ByteArray(1024)
        // stream is reassigned to each new wrapper, so the finally block closes the outermost
        // stream opened so far, and that closes the ones beneath it, even when a later constructor
        // fails.
        val fin = FileInputStream(this).also { stream = it }
        val bis = BufferedInputStream(fin)
        val gzIn = GzipCompressorInputStream(bis).also { stream = it }
        val tarIn = TarArchiveInputStream(gzIn).also { stream = it }
        val basePath = File(targetPath + "/").canonicalPath
        // The prefix ends with a separator so that a sibling such as /data/out2 does not pass as
        // inside /data/out.
        val basePrefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        while (true) {
            val entry = tarIn.nextTarEntry ?: break
            val entryPath = targetPath + "/" + entry.name
            val f = File(entryPath)
            val entryCanonicalPath = f.canonicalPath
            // Entries whose canonical path leaves the target, such as a name containing ../ or a
            // symbolic link in the path, are skipped instead of written.
            if (entryCanonicalPath != basePath && !entryCanonicalPath.startsWith(basePrefix)) {
                continue
            }
            if (entry.isDirectory) {
                f.mkdirs()
                continue
            }
            // An archive may list a file without its directory entry, so the parent is created
            // when needed.
            if (!f.parentFile.exists()) {
                f.parentFile.mkdirs()
            }
            val fos = FileOutputStream(f)
            val buff = BufferedOutputStream(fos)

            try {
                while (true) {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so the outer loop goes on to the next entry.
                    val len = tarIn.read(buffer)
                    if (len == -1) break
                    buff.write(buffer, 0, len)
                }
                buff.flush()
            } finally {
                buff.close()
            }
        }
        tarIn.close()
    } catch (e: Exception) {
        // Any failure ends the extraction at that point, and files already written stay in place.
        DebugLog.logDebug("------ 解压失败 -----")
        e.printStackTrace()
    } finally {
        try {
            stream?.close()
        } catch (ignored: Exception) {
        }
    }
}

/**
 * 获取Mac地址
 */
fun getMacAddress(context: Context): String {
    val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo = wifiMgr?.connectionInfo
    // Colons are stripped, so an address comes back as twelve hex digits. With no connection info
    // or address, the twelve-zero string is returned.
    return wifiInfo?.macAddress?.replace(":", "") ?: "000000000000"
}

/**
 * 获取文件夹大小
 * @param dirPath 文件夹路径
 */
fun getDirSize(dirPath: String): Long {
    var dirSize = 0L
    try {
        val dir = File(dirPath)
        if (dir.exists() && dir.isDirectory) {
            // Nested directories are summed recursively. An exception partway returns the sum
            // gathered so far.
            dir.listFiles().forEach { file ->
                dirSize += if (file.isDirectory) getDirSize(file.absolutePath) else getFileSize(file.absolutePath)
            }
        } else {
            DebugLog.logError("sysGetDirSize Error: =========> path is not a directory", "SystemExt")
        }
    } catch (e: Exception) {
    }
    return dirSize
}

/**
 * 获取文件大小
 * @param filePath 文件路径
 */
fun getFileSize(filePath: String): Long {
    var fileSize = 0L
    try {
        val file = File(filePath)
        // A missing path or a directory counts as 0, after logging.
        if (file.exists() && !file.isDirectory) {
            fileSize += file.length()
        } else {
            DebugLog.logError("sysGetFileSize Error: =========> path is not a file", "SystemExt")
        }
    } catch (ignored: Exception) {
    }
    return fileSize
}

/**
 * 删除指定文件夹
 * @param dirPath 文件夹路径
 */
fun deleteDir(dirPath: String) {
    try {
        val dir = File(dirPath)
        if (dir.exists() && dir.isDirectory) {
            // Unlike clearDirectory, this removes the directory itself along with its contents.
            dir.deleteRecursively()
        }
    } catch (ignored: Exception) {
    }
}

/**
 * 删除指定文件
 * @param filePath 文件路径
 */
fun deleteFile(filePath: String) {
    try {
        val file = File(filePath)
        if (file.exists() && file.isFile) {
            file.delete()
        }
    } catch (ignored: Exception) {
    }
}

/** The file helpers above in the object form the callers use. */
object SystemFileUtils {
    /**
     * Each member calls the top-level function by its full name. An unqualified call inside the
     * object would resolve to the member of the same name and call itself.
     */
    @JvmStatic
    fun clearDirectory(dirPath: String) = com.lanvifen.wisdomclassstu.util.clearDirectory(dirPath)

    @JvmStatic
    fun hideKeyboard(viewForToken: View) = com.lanvifen.wisdomclassstu.util.hideKeyboard(viewForToken)

    @JvmStatic
    fun extractTarGz(file: File, targetPath: String) = file.extractTarGz(targetPath)

    @JvmStatic
    fun getMacAddress(context: Context): String = com.lanvifen.wisdomclassstu.util.getMacAddress(context)

    @JvmStatic
    fun getDirSize(dirPath: String): Long = com.lanvifen.wisdomclassstu.util.getDirSize(dirPath)

    @JvmStatic
    fun getFileSize(filePath: String): Long = com.lanvifen.wisdomclassstu.util.getFileSize(filePath)

    @JvmStatic
    fun deleteDir(dirPath: String) = com.lanvifen.wisdomclassstu.util.deleteDir(dirPath)

    @JvmStatic
    fun deleteFile(filePath: String) = com.lanvifen.wisdomclassstu.util.deleteFile(filePath)
}
