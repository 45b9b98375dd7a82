/*
 * Asks the user for one runtime permission at a time and reports the outcome through
 * PermissionCallback. request() stores the permission and code, and answers onGranted at once when
 * the permission is already granted or the device is below Android M. Otherwise it launches the
 * system prompt, first showing an explanatory dialog if the system says a rationale is due. The
 * Activity must forward its onRequestPermissionsResult here, after request(), because that call
 * checks against the stored permission and code.
 */
package com.lanvifen.wisdomclassstu.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog

class PermissionRequester(private val callback: PermissionCallback) {
    private var requestCode: Int = 0
    private lateinit var requestPermission: String
    /**
     * Passed to the dialog's setCancelHidden, and kept so that a repeated request uses the same
     * setting.
     */
    private var showRationale = false

    /** The same request under the name some screens call it by. */
    fun requestPermission(act: Activity, requestPermission: String, requestCode: Int, showRationale: Boolean = false) =
        request(act, requestPermission, requestCode, showRationale)

    fun request(act: Activity, requestPermission: String, requestCode: Int,showRationale: Boolean = false) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted(this, requestCode)
            return
        }
        this.showRationale = showRationale
        // Any exception from the checks or the dialog is reported as onDenied instead of
        // propagating.
        try {
            this.requestCode = requestCode
            this.requestPermission = requestPermission
            if (ContextCompat.checkSelfPermission(act, requestPermission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, requestPermission)) {
                    val dialog = CommonAlertDialog(act)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    // An unrecognised permission gives an empty rationale line.
                    dialog.setMessage("星帆学生端需要获得系统权限：\n${getRationale(requestPermission)}\n才能正常使用哦")
                    dialog.setConfirmText("去开启")
                    dialog.setCancelHidden(showRationale)
                    dialog.setConfirmListener { dia, _ ->
                        dia.dismiss()
                        ActivityCompat.requestPermissions(act, arrayOf(requestPermission) , requestCode)
                    }
                    dialog.setCancelListener { dia, _ ->
                        dia.dismiss()
                        callback.onDenied(this, requestCode)
                    }
                    dialog.show()
                } else {
                    ActivityCompat.requestPermissions(act, arrayOf(requestPermission) , requestCode)
                }
            } else {
                callback.onGranted(this, requestCode)
            }
        } catch (e: Exception) {
            callback.onDenied(this, requestCode)
        }
    }
    /**
     * The first matching substring wins; for example, android.permission.CAMERA gives 相机.
     */
    fun getRationale(requestPermission: String): String {
        return when {
            requestPermission.contains("WRITE_EXTERNAL_STORAGE") -> "读写SD卡"
            requestPermission.contains("CALL_PHONE") -> "拨打电话"
            requestPermission.contains("RECORD_AUDIO") -> "录音"
            requestPermission.contains("ACCESS_FINE_LOCATION") -> "定位"
            requestPermission.contains("CAMERA") -> "相机"
            else -> ""
        }
    }
    fun onRequestPermissionsResult(act: Activity, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // Results for other codes or null arrays are ignored; only the first grant result is read,
        // which matches the single permission requested.
        if (requestCode == this.requestCode && grantResults != null && permissions != null) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                callback.onGranted(this, requestCode)
            else {
                //权限被拒绝却没有被勾选不再询问
                if (ActivityCompat.shouldShowRequestPermissionRationale(act,requestPermission)) {
                    request(act,requestPermission,this.requestCode,showRationale)
                } else {
                    callback.onDenied(this, requestCode)
                }
            }
        }
    }
    interface PermissionCallback {
        fun onGranted(requester: PermissionRequester, requestCode: Int)
        fun onDenied(requester: PermissionRequester, requestCode: Int)
    }
}
