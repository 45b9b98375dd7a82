/*
 * Builds a non-cancelable app-update dialog that switches its panels and two buttons between
 * update info, download progress, install-ready and failed states. Callers chain the setters, each
 * returning the dialog, to fill in the version, the change list, the button texts and the click
 * handlers. They then call showProgress, showInstallReady or showInstallFailed as the download
 * moves on. Those three methods read isForceUpdate, so setForceUpdate should run before them.
 * Every view is looked up by id on each call, so all of this relies on the layout set in init.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.dialog_update_layout_content
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.dialog_update_layout_failed
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.dialog_update_layout_progress
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.dialog_update_progress
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.dialog_update_rv_info
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.tv_version
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.update_btn_cancel
import com.lanvifen.wisdomclassstu.WisdomClassViewIds.update_btn_confirm
import com.lanvifen.wisdomclassstu.act.adapter.UpdateInfoAdapter

class UpdateDialog(context: Context) : Dialog(context, R.style.CommonAlertDialog) {

    /**
     * When true, the show methods never reveal the cancel button, and showProgress hides both
     * buttons.
     */
    private var isForceUpdate = false

    init {
        setContentView(R.layout.dialog_update)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Default cancel action; setCancelClickListener replaces it, because a view holds only one
        // click listener.
        findViewById<EkButton>(update_btn_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Hides the cancel button at once for a forced update, or shows it again when the flag is
     * false.
     */
    fun setForceUpdate(isForceUpdate: Boolean): UpdateDialog {
        this.isForceUpdate = isForceUpdate
        findViewById<EkButton>(update_btn_cancel).visibility = if (isForceUpdate) View.GONE else View.VISIBLE
        return this
    }

    /**
     * Besides setting the cancel label, this makes the confirm button visible; the cancel button's
     * own visibility is left as it was.
     */
    fun setCancelText(cancelText: String): UpdateDialog {
        findViewById<EkButton>(update_btn_confirm).visibility = View.VISIBLE
        findViewById<EkButton>(update_btn_cancel).text = cancelText
        return this
    }

    fun setConfirmText(confirmText: String): UpdateDialog {
        findViewById<EkButton>(update_btn_confirm).visibility = View.VISIBLE
        findViewById<EkButton>(update_btn_confirm).text = confirmText
        return this
    }

    fun setVersion(version: String): UpdateDialog {
        // Prefixes the version, so "2.3" is shown as "V2.3".
        findViewById<TextView>(tv_version).text = "V$version"
        return this
    }

    fun setUpdateInfo(updateInfo: List<String>): UpdateDialog {
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(dialog_update_rv_info).layoutManager = layoutManager
        val updateInfoAdapter = UpdateInfoAdapter(updateInfo)
        findViewById<RecyclerView>(dialog_update_rv_info).adapter = updateInfoAdapter
        // 列表高度超过上限时限制为上限
        findViewById<RecyclerView>(dialog_update_rv_info).post {
            val maxHeight = context.resources.getDimensionPixelOffset(R.dimen.dp_250)
            Log.d("rv_info.getHeight()===>", findViewById<RecyclerView>(dialog_update_rv_info).height.toString())
            if (findViewById<RecyclerView>(dialog_update_rv_info).height > maxHeight) {
                val params = findViewById<RecyclerView>(dialog_update_rv_info).layoutParams
                params.height = maxHeight
                findViewById<RecyclerView>(dialog_update_rv_info).layoutParams = params
            }
        }
        return this
    }

    /**
     * Hides the progress panel and turns the confirm button into the install action; in the
     * non-forced case cancel comes back as "取消更新".
     */
    fun showInstallReady() {
        findViewById<LinearLayout>(dialog_update_layout_progress).visibility = View.GONE
        // 显示确认按钮，改文字为 ‘立即安装’
        findViewById<EkButton>(update_btn_confirm).visibility = View.VISIBLE
        setConfirmText("立即安装")
        if (!isForceUpdate) {
            findViewById<EkButton>(update_btn_cancel).visibility = View.VISIBLE
            setCancelText("取消更新")
        }
    }

    /**
     * Swaps the content panel for the failure panel and offers a retry through the confirm button.
     */
    fun showInstallFailed() {
        // 显示失败布局，隐藏内容布局
        findViewById<LinearLayout>(dialog_update_layout_failed).visibility = View.VISIBLE
        findViewById<LinearLayout>(dialog_update_layout_content).visibility = View.GONE
        // 重试按钮
        findViewById<EkButton>(update_btn_confirm).visibility = View.VISIBLE
        setConfirmText("重试")
        if (!isForceUpdate) {
            findViewById<EkButton>(update_btn_cancel).visibility = View.VISIBLE
            setCancelText("取消更新")
        }
    }

    /**
     * Brings back the content and progress panels, which also undoes a previous showInstallFailed.
     * In the non-forced case, cancelling during the download goes through the confirm button
     * labelled "取消更新", so the confirm listener receives that click.
     */
    fun showProgress(progress: Float) {
        findViewById<LinearLayout>(dialog_update_layout_content).visibility = View.VISIBLE
        findViewById<LinearLayout>(dialog_update_layout_progress).visibility = View.VISIBLE
        findViewById<LinearLayout>(dialog_update_layout_failed).visibility = View.GONE
        findViewById<EkProgressBar>(dialog_update_progress).setProgress(progress)
        if (!isForceUpdate) {
            findViewById<EkButton>(update_btn_cancel).visibility = View.GONE
            findViewById<EkButton>(update_btn_confirm).visibility = View.VISIBLE
            setConfirmText("取消更新")
        } else {
            findViewById<EkButton>(update_btn_confirm).visibility = View.GONE
            findViewById<EkButton>(update_btn_cancel).visibility = View.GONE
        }
    }

    /**
     * Replaces the dismiss handler from init, so the listener must call dismiss() itself if the
     * dialog should close.
     */
    fun setCancelClickListener(listener: (View) -> Unit): UpdateDialog {
        findViewById<EkButton>(update_btn_cancel).setOnClickListener(ClickListenerAdapter(listener))
        return this
    }

    fun setConfirmClickListener(listener: (View) -> Unit): UpdateDialog {
        findViewById<EkButton>(update_btn_confirm).setOnClickListener(ClickListenerAdapter(listener))
        return this
    }

    /** The same listeners under the names UpdateChecker calls. */
    fun setOnCancelClick(listener: (View) -> Unit) = setCancelClickListener(listener)

    /**
     * Alias for setConfirmClickListener.
     */
    fun setOnConfirmClick(listener: (View) -> Unit) = setConfirmClickListener(listener)
}
