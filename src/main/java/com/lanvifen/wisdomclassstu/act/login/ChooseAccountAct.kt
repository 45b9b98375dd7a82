/*
 * Lists the accounts handed over in intent extras and logs in with the one the user taps. The
 * "accountInfo" extra is parsed as a JSON list, shown in a two-column grid, and each entry gets
 * the "realname" extra. A tap posts that entry's username and the "password" extra to the login
 * URL while a loading dialog shows. On success the response's uid and token go to the app object,
 * MainActivity starts and this screen finishes. On failure the dialog closes and the server
 * message is shown as a toast.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.MainActivity
import com.lanvifen.wisdomclassstu.act.adapter.AccountListAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.models.beans.ChooseAccountInfoBean
import com.lanvifen.wisdomclassstu.models.beans.LoginInfoBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.util.spWriteString
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog
import common.utils.json.parser.JsonParser

class ChooseAccountAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_account)
        setupViews()
        loadAccountList()
    }

    private fun setupViews() {
        val rvAccount: RecyclerView = findViewById(R.id.choose_account_rv)
        rvAccount.layoutManager = GridLayoutManager(this, 2)
        setLeftIcon(R.drawable.ic_arrow_back_selector)
    }

    private fun loadAccountList() {
        val json: String? = intent.getStringExtra("accountInfo")
        val realName: String? = intent.getStringExtra("realname")
        // The same list backs the adapter and the click lambda, so a tapped position indexes
        // straight into it.
        val data: ArrayList<ChooseAccountInfoBean> =
            JsonParser.parseList(json, ChooseAccountInfoBean::class.java) as ArrayList<ChooseAccountInfoBean>
        for (bean in data) {
            // The !! throws when the "realname" extra is absent, but only if the list has at least
            // one entry.
            bean.realname = realName!!
        }
        val accountAdapter = AccountListAdapter(data)
        accountAdapter.setItemClickListener{position : Int ->
            val username = data[position].username
            // The password is read when a tap happens, not at load time, so a missing extra throws
            // at that tap.
            val password: String = intent.getStringExtra("password")!!
            login(this@ChooseAccountAct, username, password)
        }
        val accountListRv: RecyclerView = findViewById(R.id.choose_account_rv)
        accountListRv.adapter = accountAdapter
    }

    private fun login(context: Context, username: String, password: String) {
        val loadingDialog = LoadingDialog(context)
        loadingDialog.setHint("登录中…")
        loadingDialog.show()
        // Both callbacks skip dismissing the dialog once the activity is finishing. The success
        // path stores "real" under the key "sp_last_login_method", the same key the authorize flow
        // writes "authorize" to.
        HttpRequestApi.factory.create(this).post(
            ApiUrls.loginUrl(),
            params = hashMapOf("username" to username, "password" to password),
            success = {
                result : String ->
                if(!isFinishing) loadingDialog.dismiss()
                spWriteString(context, "real", "sp_last_login_method")
                enterApp(result)
            },
            failed = {_, msg: String ->
                if(!  isFinishing) loadingDialog.dismiss()
                showToast(context, msg)
            }
        )
    }

    fun enterApp(jsonResult: String) {
        val loginInfoBean: LoginInfoBean = JsonParser.parseObject(jsonResult, LoginInfoBean::class.java)
        // Uid and token are set before MainActivity is started, so they are already in place when
        // it launches.
        EkwWisdomStuApp.instance().setUidAndToken(loginInfoBean.uid, loginInfoBean.token)
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
