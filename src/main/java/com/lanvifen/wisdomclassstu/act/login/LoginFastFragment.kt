/*
 * Fragment for account-and-password login. initView wires keyboard hiding, an optional entry to
 * EkstuLoginAct and the field listeners. initData restores the saved account and sets the login
 * button, which validates both fields, hashes the password and calls requestLogin. requestLogin
 * posts the credentials behind a loading dialog. On success it saves the account and login method,
 * hands the result to the hosting LoginMainAct and tracks the event; LoginErrorHandler covers
 * failure. The clearPasswordPending flag is shared by both text watchers, the show-password toggle
 * and the login button.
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
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.util.spSaveString
import com.lanvifen.wisdomclassstu.util.spWriteString
import com.lanvifen.wisdomclassstu.util.stringMd5
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import kotlinx.android.synthetic.main.frag_login_fast.*

/**
 * LoginMainAct主页登录切换的 -- 普通快速登录Fragment.
 */
class LoginFastFragment : BaseFragment() {

    // 为 true 时，下一次输入或切换密码显示会先清空密码框
    private var clearPasswordPending: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.frag_login_fast
    }

    override fun initView(context: Context) {
        login_fast_fg_root.setOnClickListener(HideKeyboardListener)
        // The arguments may be null or lack the key, so the nullable Boolean is compared with
        // true; in both cases the auth-login entry stays hidden.
        if (arguments?.getBoolean("authlogin", false) == true) {
            login_fast_tv_authlogin.visibility = View.VISIBLE
            login_fast_tv_authlogin.setOnClickListener {
                startActivity(Intent(context, EkstuLoginAct::class.java))
            }
        }

        // setup listener
        setupListeners()

        TouchScaleHelper.applyPressAnimation(login_btn_login)
    }

    // 输入框获得焦点且有内容时显示清除按钮，失去焦点时隐藏。
    private fun EditText.onFocusChangeLogic(imageView: ImageView) {
        this.onFocusChangeListener = InputFocusListener(this, imageView)
    }

    // Each field gets a watcher that shows or hides its clear icon by text length and consumes a
    // pending password clear on the first edit; each clear icon empties its own field.
    private fun setupListeners() {
        with(login_et_account) {
            val clearIcon = login_iv_clear_account
            with(login_et_account) {
                addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // A null or empty sequence hides the icon, and any character shows it.
                        if(s?.isNotEmpty() == true) clearIcon.visibility = View.VISIBLE else clearIcon.visibility = View.GONE
                        // Editing the account consumes the pending flag and empties the password;
                        // the flag is reset first, so the password watcher that setText fires does
                        // not clear again.
                        if(clearPasswordPending) {
                            clearPasswordPending = false
                            login_et_password.setText("")
                        }
                    }
                })
            }
            onFocusChangeLogic(login_iv_clear_account)
        }

        with(login_et_password) {
            val clearIcon = login_iv_clear_password
            with(login_et_password) {
                addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Elvis binds tighter than !=, so a null sequence becomes false and hides
                        // the icon; typing one character gives true != false, which shows it.
                        if(s?.isNotEmpty()?: false != false) clearIcon.visibility = View.VISIBLE else clearIcon.visibility = View.GONE
                        if(clearPasswordPending) {
                            // The flag must be reset before setText, because setText re-enters
                            // this same watcher; if the flag were still true, the call would
                            // repeat without end.
                            clearPasswordPending = false
                            login_et_password.setText("")
                        }
                    }
                })
            }
            onFocusChangeLogic(login_iv_clear_password)
        }

        // setText also runs the field's watcher, which hides this icon because the text is now
        // empty.
        login_iv_clear_account.setOnClickListener {
            login_et_account.setText("")
        }

        login_iv_clear_password.setOnClickListener {
            login_et_password.setText("")
        }

        login_cb_show_password.setOnCheckedChangeListener { _, isChecked ->
            if(clearPasswordPending) {
                login_et_password.setText("")
                clearPasswordPending = false
            }

            if(isChecked) {
                login_et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            if(login_et_password.text.toString().isNotEmpty())
                login_et_password.setSelection(login_et_password.text.length)
        }
    }

    // The loading dialog is closed by whichever callback the request calls: the success lambda or
    // LoginErrorHandler.
    private fun requestLogin(
            context: Context,
            account: String,
            password: String,
            passwordLength: Int
    ) {
        val dialog = LoadingDialog(context).apply {
            setHint("登录中…")
            show()
        }
        HttpRequestApi
                .from(this)
                .post(ApiUrls.loginUrl(),
                        hashMapOf(
                                "username" to account,
                                "password" to password
                        ), { result ->
            dialog.dismiss()
            // Saves the account under the same key and path that initData reads, so the field is
            // pre-filled next time, and records fast as the last login method.
            context.spWriteString(account, "sp_login_fast_account", "sp_path_provider_info")
            context.spSaveString("fast", "sp_last_login_method")
            // The host must be LoginMainAct, or the cast throws; when the fragment is detached and
            // activity is null, it skips entering the app but still tracks success.
            activity?.run {
                (this as LoginMainAct).enterApp(result)
            }
            EventTrackerFactory.create().track(context, "【用户登录】-状态-登录页", LoginSuccessLogger)
        }, LoginErrorHandler(dialog, context))
    }

    override fun initData(context: Context) {

        // 恢复上一次登录的账号。
        val account: String = context.spReadString("sp_login_fast_account", path = "sp_path_provider_info")

        var password = ""
        var length = 0

        // Stored text equal to the literal word null counts as no saved account, and the field is
        // left as it is.
        if(account != "null")
            login_et_account.setText(account)

        login_btn_login.setOnClickListener {
            // With a clear pending, the request sends the restored account and this method's local
            // password and length, not the field contents, and skips the empty checks.
            if(clearPasswordPending) {
                requestLogin(context, account, password, length)
            } else {
                if (login_et_account.text.toString().isEmpty()) {
                    context.showToast("账号不能为空")
                } else if (login_et_password.text.toString().isEmpty()) {
                    context.showToast("密码不能为空")
                } else {
                    // Sends the typed account rather than the restored one, and the MD5 of the
                    // password; the length is taken from the plain text, so abc123 gives 6.
                    val typedAccount: String = login_et_account.editableText.toString()
                    val passwordMd5 = login_et_password.editableText.toString().stringMd5()
                    requestLogin(context, typedAccount, passwordMd5, login_et_password.editableText.toString().length)
                }
            }
        }

    }

    companion object {
        /**
         * Puts arg into the fragment's arguments under the key arg.
         */
        fun newInstance(arg: String): LoginFastFragment {
            val fragment = LoginFastFragment()
            val bundle = Bundle()
            bundle.putString("arg", arg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
