package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.showToast
import java.io.File

/**
 * 安装APK使用
 */
public object ApkInstaller {

    @JvmStatic
    public fun installApk(apkPath: String) {
        DebugLog.log("============>>> install apk from $apkPath")
        val file = File(apkPath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A missing permission only adds a hint. The installer is launched in every branch.
            if (!EkwWisdomStuApp.Companion.instance.packageManager.canRequestPackageInstalls()) {
                showToast(EkwWisdomStuApp.Companion.instance, "需要[允许安装未知来源的应用]才能完成升级")
                launchInstaller(file)
            } else {
                launchInstaller(file)
            }
        } else {
            launchInstaller(file)
        }
    }

    private fun launchInstaller(file: File) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //7.0之后的安装方式区别
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            // setFlags replaces all flags, so it must run before addFlags or NEW_TASK is lost. The
            // read grant lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // started from the application context, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The authority must match the manifest provider, and the file must lie under its
            // configured paths, or getUriForFile throws.
            val contentUri = FileProvider.getUriForFile(EkwWisdomStuApp.Companion.instance, "com.lanvifen.wisdomclassstu.fileprovider", file)
            intent.setData(contentUri)
            DebugLog.log("fileProvider $contentUri")
            EkwWisdomStuApp.Companion.instance.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            EkwWisdomStuApp.Companion.instance.startActivity(intent)
        }
    }
}
