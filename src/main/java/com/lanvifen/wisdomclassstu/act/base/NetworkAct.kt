/*
 * Base activity that wraps HTTP requests with an optional blocking loading dialog. Each request
 * method can show the dialog first. It then passes the URL, params and the caller's `where` tag to
 * a new HttpClient, with this activity as the callback. onSuccess and onFailure close the dialog
 * if it is showing, and onFailure also shows the error in a toast. Subclasses that override these
 * callbacks keep this dialog handling only if they call super. The dialog exists only from
 * onCreate to onDestroy, so the dialog methods do nothing outside that window.
 */
package com.lanvifen.wisdomclassstu.act.base

import android.os.Bundle
import com.lanvifen.wisdomclassstu.utils.HttpClient
import com.lanvifen.wisdomclassstu.utils.ToastUtils
import com.lanvifen.wisdomclassstu.widgets.LoadingDialog

/**
 * Description:封装网络请求的基类Act
 */
abstract class NetworkAct : BaseActivity(), HttpClient.HttpCallback {
    /**
     * Created in onCreate and set to null in onDestroy; every use goes through a nullable call, so
     * calls outside that span have no effect.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * 初始化网络相关资源
     *
     * @param savedInstanceState saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = LoadingDialog(this)
    }

    /** 清理网络相关资源 */
    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy, and the reference is dropped afterwards
        // so it does not outlive the activity.
        loadingDialog?.dismiss()
        super.onDestroy()
        loadingDialog = null
    }

    /**
     * 网络请求-Post
     *
     * @param url 地址
     * @param params 参数
     * @param preventOperate 显示阻止操作的dialog
     */
    fun reqPostParams(url: String, params: HashMap<String, String>, where: Int, preventOperate: Boolean) {
        if (preventOperate) {
            showLoadingDialog()
        }

        // Each call builds its own HttpClient and registers this activity as the callback along
        // with the caller's `where` tag.
        HttpClient().reqPostParams(url, params, where, this)
    }

    /**
     * 网络请求-Post
     *
     * @param preventOperate 显示阻止操作的dialog
     */
    fun reqPost(url: String, params: HashMap<String, String>, where: Int, preventOperate: Boolean) {
        if (preventOperate) {
            showLoadingDialog()
        }
        HttpClient().reqPost(url, params, where, this)
    }

    /**
     * 网络请求-Get-JSON
     *
     * @param preventOperate 显示阻止操作的dialog
     */
    fun reqGetParams(url: String, params: HashMap<String, String>, where: Int, preventOperate: Boolean) {
        if (preventOperate) {
            showLoadingDialog()
        }

        HttpClient().reqGetParams(url, params, where, this)
    }

    /**
     * 网络请求-Get
     *
     * @param preventOperate 显示阻止操作的dialog
     */
    fun reqGet(url: String, params: HashMap<String, String>, where: Int, preventOperate: Boolean) {
        if (preventOperate) {
            showLoadingDialog()
        }

        HttpClient().reqGet(url, params, where, this)
    }

    /* 手动显示loadingDialog */
    fun showLoadingDialog() {
        loadingDialog?.show()
    }

    /**
     * 手动显示loadingDialog
     *
     * @param hint dialog的提示文字
     */
    fun showLoadingDialog(hint: String) {
        // The hint is set before show so the dialog opens with the new text.
        loadingDialog?.setHint(hint)
        loadingDialog?.show()
    }

    /**
     * 设置dialog的提示文本
     */
    fun setLoadingHint(hint: String) {
        loadingDialog?.setHint(hint)
    }

    /** 手动隐藏loadingDialog */
    fun dismissLoadingDialog() {
        // Skipped while the activity is finishing, which leaves closing the dialog to onDestroy.
        if (!isFinishing) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * http请求结束后回调
     *
     * @param result 返回的结果
     */
    override fun onSuccess(result: String, where: Int) {
        // The dialog is dismissed only if it is showing, so requests sent without preventOperate
        // leave it untouched.
        if (loadingDialog?.isShowing == true) {
            dismissLoadingDialog()
        }
    }

    /**
     * http请求出错后回调
     */
    override fun onFailure(errorMsg: String, intend: String, where: Int) {
        if (loadingDialog?.isShowing == true) {
            dismissLoadingDialog()
        }
        // The toast appears on every failure, whether or not a dialog was shown.
        ToastUtils.show(this, errorMsg)
    }
}
