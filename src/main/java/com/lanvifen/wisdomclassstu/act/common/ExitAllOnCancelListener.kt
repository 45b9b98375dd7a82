/*
 * Cancel listener for forced-update dialogs. It asks the application object to finish all its
 * activities, so a cancel closes the whole app.
 */
package com.lanvifen.wisdomclassstu.act.common

import android.content.DialogInterface
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp

/**
 * Description: dialog强制更新的时候取消即退出应用
 */

internal object ExitAllOnCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        EkwWisdomStuApp.getInstance().finishAll()
    }
}
