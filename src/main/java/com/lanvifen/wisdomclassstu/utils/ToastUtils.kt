package com.lanvifen.wisdomclassstu.utils

import android.content.Context
import com.lanvifen.wisdomclassstu.util.toast

/** Toast helper under the name some screens use; shows the app's CustomToast (util/ContextUtilsKt). */
object ToastUtils {
    @JvmStatic
    fun show(context: Context?, msg: String?) {
        context?.toast(msg ?: "")
    }

    /** Whether login should go through the student app (the last login was its authorisation). */
    @JvmStatic
    fun needsEkstuLogin(): Boolean = isEkstuLogin()
}
