/*
 * Shows an eye-protect switch and two expandable text sections, and turns the effect on or off
 * only when the app holds the overlay permission. bindActivity restores the switch from the saved
 * preference and wires the listeners. A switch change either goes through applyEyeProtect or,
 * without permission, resets the switch and offers a dialog that opens the system overlay
 * settings. When those settings return, onActivityResult checks the permission again and, if it is
 * granted, ends in applyEyeProtect(true).
 */
package com.lanvifen.wisdomclassstu.act.usercenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.util.EyeProtectUtil as EyeProtectHelper
import com.lanvifen.wisdomclassstu.util.hasOverlayPermission
import com.lanvifen.wisdomclassstu.util.spReadBoolean
import com.lanvifen.wisdomclassstu.util.spWriteBoolean
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import kotlinx.android.synthetic.main.frag_user_eye_protect.*

class EyeProtectFragment : BaseFragment() {
    private var isTipsExpanded: Boolean = false
    private var isExplainsExpanded: Boolean = false
    private var isEyeProtectOn: Boolean = false
    // Request code for the overlay-settings screen; onActivityResult reacts only to results
    // carrying this value.
    private val requestCode = 1001

    // Applies the effect, saves it under the key that bindActivity reads, and sends an analytics
    // event whose property holds the on or off label.
    private fun applyEyeProtect(context: Context, isOpen: Boolean) {
        EyeProtectHelper.setEyeProtect(context, isOpen)
        spWriteBoolean(context, isOpen, "sp_eye_protect")
        val event = EventTrackerFactory.create()
        event.trackEvent(context, "【护眼模式】-状态-个人页") {
            put("护眼状态", if (isOpen) "开启" else "关闭")
        }
    }

    // Expanding shows the tips with the arrow turned 180 degrees; collapsing hides them with GONE
    // and resets the arrow. The flag records which state is showing.
    private fun toggleTipsLayout() {
        if (isTipsExpanded) {
            user_eye_protect_tips_arrow.rotation = 0f
            user_eye_protect_layout_tips.visibility = View.GONE
            isTipsExpanded = false
        } else {
            user_eye_protect_tips_arrow.rotation = 180f
            user_eye_protect_layout_tips.visibility = View.VISIBLE
            isTipsExpanded = true
        }
    }

    private fun showPermissionDialog() {
        val dialog = CommonAlertDialog(context)
        dialog.setConfirmText("立即前往")
        dialog.setCancelText("取消")
        dialog.setMessage("请开启护眼模式悬浮窗权限，科学护眼让学习更轻松")
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The listener acts only on API 23 and later, where ACTION_MANAGE_OVERLAY_PERMISSION
        // exists; the package URI opens the settings page for this app.
        dialog.setConfirmListener { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.dismiss()
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${dialog.context.applicationContext.packageName}")
                )
                startActivityForResult(intent, requestCode)
            }
        }
        dialog.show()
    }

    // Same toggle as toggleTipsLayout, applied to the explanation text.
    private fun toggleExplainsLayout() {
        if (isExplainsExpanded) {
            user_eye_protect_explains_arrow.rotation = 0f
            user_eye_protect_tv_explains.visibility = View.GONE
            isExplainsExpanded = false
        } else {
            user_eye_protect_explains_arrow.rotation = 180f
            user_eye_protect_tv_explains.visibility = View.VISIBLE
            isExplainsExpanded = true
        }
    }

    override fun initActivity(context: Context) {
    }

    override fun bindActivity(context: Context) {
        isEyeProtectOn = spReadBoolean(context, "sp_eye_protect", false)
        // Set before the change listener is attached below, so restoring the saved state does not
        // call applyEyeProtect again.
        user_eye_protect_switch.isChecked = isEyeProtectOn
        user_eye_protect_item_tips.setOnClickListener {
            toggleTipsLayout()
        }
        user_eye_protect_item_explains.setOnClickListener {
            toggleExplainsLayout()
        }
        user_eye_protect_switch.setOnCheckedChangeListener { _, isChecked ->
            if (hasOverlayPermission(context)) {
                applyEyeProtect(context, isChecked)
            } else {
                // Without permission nothing is applied or stored; the switch goes back to off and
                // the user is asked for the permission.
                user_eye_protect_switch.isChecked = false
                showPermissionDialog()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // context is null once the fragment is detached, so this check comes before the
            // non-null assertions.
            if (context != null && hasOverlayPermission(context!!)) {
                if (user_eye_protect_switch.isChecked) {
                    applyEyeProtect(context!!, true)
                } else {
                    // Turning the switch on fires its change listener, which now finds the
                    // permission and calls applyEyeProtect(context, true).
                    user_eye_protect_switch.isChecked = true
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_user_eye_protect
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            EyeProtectFragment()
    }
}
