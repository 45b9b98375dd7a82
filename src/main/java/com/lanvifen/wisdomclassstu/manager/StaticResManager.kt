/*
 * Keeps the local res directory in step with a remotely described tar.gz package. checkStaticRes
 * posts for the package URL and MD5, then compares them with the local package file named after
 * the URL. If the package is missing or the MD5 differs, downloadAndExtract fetches it and unpacks
 * it into the root directory. Otherwise the cached package is unpacked again. In both paths the
 * res directory is deleted before extraction.
 */
package com.lanvifen.wisdomclassstu.manager

import android.app.Activity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.constants.AppDirs
import com.lanvifen.wisdomclassstu.utils.FileUtil
import com.lanvifen.wisdomclassstu.models.beans.StaticResInfoBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.SystemFileUtils
import com.lanvifen.wisdomclassstu.util.fileMd5
import common.utils.json.parser.JsonParser
import java.io.File

/*
 * res 静态资源包的下载与解压。
 * 拉取远程配置，如果本地包不存在或 MD5 不一致，就重新下载，下载成功后删除 res 目录并解压；
 * 否则删除 res 目录后用本地包重新解压。
 */

/**
 * 主流程：拉 staticRes 信息 → MD5 校验 → 不过则下载，成功后删 res 目录再解压；过则直接解压本地包覆盖。
 */
fun Activity.checkStaticRes() {
    val api = HttpRequestApi.factory.create()
    // The request is posted with an empty parameter map. The response is parsed, and a literal
    // "null" URL or MD5 skips all work.
    api.post(ApiUrls.staticResUrl(), HashMap<String, Any>(), success = { result ->
        val bean = JsonParser.fromJson(result, StaticResInfoBean::class.java)
        val url = bean.url
        if (url != "null" && bean.MD5 != "null") {
            if (isResOutdated(url, bean.MD5)) {
                downloadAndExtract(url)
            } else {
                // 删除 res 目录后用本地包重新解压
                SystemFileUtils.deleteDir(AppDirs.resDir)
                // The cached package is located by the same URL-derived name that isResOutdated
                // checked.
                val cacheFile = File(AppDirs.packageDir, FileUtil.getFileNameFromUrl(url))
                SystemFileUtils.extractTarGz(cacheFile, AppDirs.rootDir)
            }
        }
    })
}

private fun downloadAndExtract(url: String) {
    val api = HttpRequestApi.factory.create()
    // On success the old res directory is deleted before extraction. On failure only a log line is
    // written, and the existing files are left in place.
    api.downloadFile(url, AppDirs.packageDir,
        FileUtil.getFileNameFromUrl(url),
        success = {
            DebugLog.log("res 静态资源包下载完成")
            SystemFileUtils.deleteDir(AppDirs.resDir)
            SystemFileUtils.extractTarGz(File(AppDirs.packageDir + "/" + FileUtil.getFileNameFromUrl(url)), AppDirs.rootDir)
            DebugLog.log("res 静态资源包解压完成")
        },
        progress = { },
        failure = { _, _ -> DebugLog.log("静态资源包下载失败， 未处理") })
}

/**
 * 当前本地 res 是否过期：包不存在或 MD5 不一致都算过期。
 */
private fun isResOutdated(url: String, md5: String): Boolean {
    val resName = FileUtil.getFileNameFromUrl(url)
    val resFile = File(AppDirs.packageDir, resName)
    // The existence check comes first, so fileMd5 is only called for a file that exists.
    return !resFile.exists() || fileMd5(resFile) != md5
}

/** 静态资源包检查的对象入口（WelcomeAct 的调用形式）。 */
object StaticResManager {
    /**
     * This wraps the extension so callers can pass the Activity as an argument.
     */
    @JvmStatic
    fun checkStaticRes(activity: Activity) = activity.checkStaticRes()
}
