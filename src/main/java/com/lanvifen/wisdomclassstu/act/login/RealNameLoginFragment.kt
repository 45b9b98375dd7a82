/*
 * Drives a real-name login screen: the user picks a school through LocateAreaActivity, types a
 * name and password, and the fragment posts them with the school to the real-name login endpoint.
 * restoreFromPrefs refills the school and name saved by the last successful login and wires the
 * login button. applySchoolInfo stores the chosen school in the fields that the school picker and
 * performLogin later read. A shared clearPasswordPending flag is reset by any text edit,
 * show-password toggle or school change, and each reset also empties the password field. A
 * successful response either opens ChooseAccountAct for duplicate names or hands the result to
 * LoginMainAct.enterApp.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.homework.parse.TouchScaleHelper
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.DebugLog
import com.lanvifen.wisdomclassstu.util.SystemFileUtils
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.util.spWriteString
import com.lanvifen.wisdomclassstu.util.stringMd5
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import kotlinx.android.synthetic.main.frag_login_real_name.*
import org.json.JSONException
import org.json.JSONObject

class RealNameLoginFragment : BaseFragment() {

    /**
     * Set only by applySchoolInfo, together with the name, area and countyId; reading them earlier
     * throws because they are lateinit.
     */
    private lateinit var mSchoolId: String
    private lateinit var mSchoolName: String
    private lateinit var mAreaName: String
    /**
     * Holds the text "null" until applySchoolInfo runs; the school picker compares against this
     * value to choose area mode or school mode.
     */
    private var countyId = "null"   //地区id
    /**
     * When true, the login button sends the empty password and zero length from restoreFromPrefs
     * instead of the typed text. Every reset also empties the password field, and the flag goes
     * false before setText, so the text watcher fired by that call sees false and does not clear
     * again.
     */
    private var clearPasswordPending = false

    companion object FragmentFactory {
        /**
         * Stores arg under the key "arg"; the bundle holds no "authlogin" entry, so initViews
         * keeps the alternative login link hidden for fragments built here.
         */
        fun newInstance(arg: String): RealNameLoginFragment {
            val fragment = RealNameLoginFragment()
            val bundle = Bundle()
            bundle.putString("arg", arg)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes() = R.layout.frag_login_real_name

    override fun initViews(context: Context) {
        // Tapping any empty area of the root hides the soft keyboard.
        login_real_fg_root.setOnClickListener(HideKeyboardOnClickListener)
        arguments?.let {
            // The key defaults to false, so the link to EkstuLoginAct shows only when the
            // arguments explicitly carry authlogin=true.
            if (it.getBoolean("authlogin", false)) {
                login_real_tv_authlogin.visibility = View.VISIBLE
                login_real_tv_authlogin.setOnClickListener { startActivity(Intent(context, EkstuLoginAct::class.java)) }
            }
        }
        setupListeners()
        login_real_fg_school.setOnClickListener {
            val intent = Intent(context, LocateAreaActivity::class.java)
            // countyId changes only in applySchoolInfo, which first sets mAreaName and
            // mSchoolName, so this branch never reads an uninitialised lateinit field. With a
            // county known the picker opens on its school list; otherwise it starts at area
            // selection.
            if (countyId != "null") {
                intent.putExtra("type", "school")
                intent.putExtra("areaName", mAreaName)
                intent.putExtra("schoolName", mSchoolName)
                intent.putExtra("countyId", countyId)
            } else {
                intent.putExtra("type", "area")
            }
            context.startActivity(intent)
        }
        TouchScaleHelper.applyPressAnimation(login_real_fg_login)
    }

    /**
     * 设置初始化状态，读取SharePreferrence
     */
    override fun restoreFromPrefs(context: Context) {
        // Every stored value is compared against the string "null", which the code treats as
        // nothing saved.
        val name = context.spReadString("sp_login_real_account", path = "sp_path_provider_info")
        var password = ""
        var passwordLength = 0
        val schoolNameTemp = context.spReadString("sp_login_real_school_name", path = "sp_path_provider_info")
        // The four school keys are written together after each successful login, so they are
        // restored as a set whenever a school name exists.
        if (schoolNameTemp != "null") {
            applySchoolInfo(
                context.spReadString("sp_login_real_school_id", path = "sp_path_provider_info"),
                schoolNameTemp,
                context.spReadString("sp_login_real_area_id", path = "sp_path_provider_info"),
                context.spReadString("sp_login_real_area", path = "sp_path_provider_info")
            )
        }
        if (name != "null") {
            login_real_fg_name.setText(name)
        }
        // The listener is attached here, so its captured password and passwordLength locals belong
        // to this call.
        login_real_fg_login.setOnClickListener {
            // Checks run in order school, name, password; only the first empty field produces a
            // toast, and no request is sent.
            when {
                login_real_fg_school.text.isEmpty() -> context.showToast("请先选择学校")
                login_real_fg_name.text.isEmpty() -> context.showToast("姓名不能为空")
                login_real_fg_password.text.isEmpty() -> context.showToast("密码不能为空")
                else -> {
                    if (clearPasswordPending) {
                        performLogin(context,
                            login_real_fg_name.text.toString(),
                            password,
                            passwordLength)
                    } else {
                        // The typed text is passed through stringMd5 before sending, and its plain
                        // length is passed alongside.
                        val plainPassword = login_real_fg_password.text.toString()
                        performLogin(context,
                            login_real_fg_name.text.toString(),
                            stringMd5(plainPassword),
                            plainPassword.length)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stateless singleton, so one instance can serve as the click listener for any view.
     */
    private object HideKeyboardOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            //隐藏键盘
            SystemFileUtils.hideKeyboard(v)
        }
    }

    /**
     * 设置各种文本框的监听
     */
    private fun setupListeners() {
        bindClearableField(login_real_fg_name,
            login_iv_clear_account)
        bindClearableField(login_real_fg_password,
            login_iv_clear_password)
        login_iv_clear_account.setOnClickListener {
            login_real_fg_name.setText("")
        }
        login_iv_clear_password.setOnClickListener {
            login_real_fg_password.setText("")
        }
        // Toggling visibility counts as an edit: a pending restored password is discarded before
        // the mode switches.
        login_cb_show_password.setOnCheckedChangeListener { _, checked ->
            if (clearPasswordPending) {
                clearPasswordPending = false
                login_real_fg_password.setText("")
            }
            if (checked) {
                login_real_fg_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_real_fg_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor after the last character when there is text to place it after.
            if (!login_real_fg_password.text.toString().isEmpty())
                login_real_fg_password.setSelection(login_real_fg_password.text.length)
        }
    }

    /**
     * Shows the clear icon on focus only when the field has text, and hides it on focus loss, so
     * only the focused non-empty field offers clearing.
     */
    private class ClearButtonFocusListener(
        private val text: EditText,
        private val clearIcon: ImageView
    ) : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (text.text
                        .toString()
                        .isNotEmpty()) {
                    clearIcon.visibility = View.VISIBLE
                }
            } else {
                clearIcon.visibility = View.GONE
            }
        }
    }

    private fun bindClearableField(text: EditText, clearIcon: ImageView) {
        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Fires for both the name and password fields, so editing either one discards a
            // pending restored password.
            override fun onTextChanged(content: CharSequence?, start: Int, before: Int, count: Int) {
                DebugLog.logDebug("step1 => ${content?.length}")
                // Example: deleting the last character leaves length 0, which hides the icon;
                // typing one character shows it again.
                if (!content.isNullOrEmpty()) {
                    clearIcon.visibility = View.VISIBLE
                } else {
                    clearIcon.visibility = View.GONE
                }
                DebugLog.logDebug("step2 => $clearPasswordPending")
                if (clearPasswordPending) {
                    clearPasswordPending = false
                    login_real_fg_password.setText("")
                }
            }
        })
        // Replaces any focus listener previously set on the field.
        text.onFocusChangeListener = ClearButtonFocusListener(text, clearIcon)
    }


    /**
     * Also called from restoreFromPrefs with saved values; the fields are assigned even when
     * schoolName is "null", but the label only changes for a real name.
     */
    fun applySchoolInfo(schoolId: String, schoolName: String, countyId: String, areaName: String) {
        this.mAreaName = areaName
        this.mSchoolName = schoolName
        this.mSchoolId = schoolId
        this.countyId = countyId
        if (this.mSchoolName != "null") {
            // The safe call skips updating the label if the view lookup yields null.
            login_real_fg_school?.text = this.mSchoolName
            if (clearPasswordPending) {
                clearPasswordPending = false
                login_real_fg_password.setText("")
            }
        }
    }

    /**
     * 开始实名登录请求
     */
    private fun performLogin(
        context: Context,
        realName: String,
        password: String,
        passwordLength: Int
    ) {
        // mSchoolId and mSchoolName must already be set by applySchoolInfo, or the lateinit access
        // throws.
        var params = hashMapOf("realName" to realName, "password" to password, "schoolId" to mSchoolId, "schoolName" to mSchoolName)
        val dialog = LoadingDialog(context)
        dialog.show()
        // This fragment is passed as the request owner; the callbacks may run after the screen has
        // gone, hence the isAdded and isFinishing checks before touching the dialog.
        HttpRequestApi.factory.create(this).post(ApiUrls.realNameLoginUrl(), params, success = { result ->
            if (!isAdded || activity?.isFinishing ?: false) {
            } else {
                dialog.dismiss()
            }
            context.spWriteString(this.mAreaName, "sp_login_real_area", "sp_path_provider_info")
            context.spWriteString(this.mSchoolId, "sp_login_real_school_id", "sp_path_provider_info")
            context.spWriteString(this.mSchoolName, "sp_login_real_school_name", "sp_path_provider_info")
            context.spWriteString(this.countyId, "sp_login_real_area_id", "sp_path_provider_info")
            context.spWriteString(realName, "sp_login_real_account", "sp_path_provider_info")
            EventTrackerFactory.create().track(context, "【用户登录】-状态-登录页") {
                put("登录方式", "实名登录")
                put("登录状态", "成功")
            }
            when {
                // The school, area and name are saved before the result is inspected, so they are
                // restored next time even when duplicate names are reported. A response containing
                // the text overname anywhere is treated as a duplicate-name list.
                result.contains("overname") -> {
                    try {
                        val response = JSONObject(result)
                        val errorMsg = response.getString("errlog")
                        context.showToast(errorMsg)
                        val overname = response.getJSONArray("overname")
                        val realIntent = Intent(context, ChooseAccountAct::class.java)
                        // The password forwarded here is the value performLogin received, which on
                        // the normal path is the stringMd5 digest, not the typed text.
                        realIntent.putExtra("password", password)
                        realIntent.putExtra("realname", realName)
                        realIntent.putExtra("accountInfo", overname.toString())
                        context.startActivity(realIntent)

                    } catch (e: JSONException) {
                        // A missing errlog or overname key, or a response that is not a JSON
                        // object, lands here.
                        context.showToast("重名数据解析错误，请使用快速登录")
                    }
                }
                else -> {
                    // Records the real-name method as the last one used, only on the non-duplicate
                    // path.
                    context.spWriteString("real", "sp_last_login_method")
                    // Requires the host activity to be LoginMainAct, since the cast throws
                    // otherwise; enterApp receives the raw response text.
                    activity?.let { (it as LoginMainAct).enterApp(result) }
                }
            }
        }, failed = { code, errorMsg ->
            if (!(activity?.isFinishing ?: false) && isAdded) {
                // Same guard as the success path; unlike success, nothing is written to
                // preferences on failure.
                dialog.dismiss()
            }
            context.showToast(errorMsg)
            EventTrackerFactory.create().track(context, "【用户登录】-状态-登录页") {
                put("登录方式", "实名登录")
                put("登录状态", "失败")
                // The server's error message is recorded as the failure reason.
                put("失败原因", errorMsg)
            }
        })
    }

}
