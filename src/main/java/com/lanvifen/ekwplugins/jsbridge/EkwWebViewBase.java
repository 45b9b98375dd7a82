package com.lanvifen.ekwplugins.jsbridge;

import android.view.View;

import com.lanvifen.ekwplugins.sysinfo.StringCallback;

import java.util.Map;

/**
 * <p>DESCRIPTION: WebView容器基类，1、基本Js交互方法(loadUrl,send等)，2、供EkwJsBridge使用</p>
 * <p>DESCRIPTION: WebView container base class，1、Basic Js interaction methods(loadUrl,send,etc.)<br> 2、 For EkwJsBridge use</p>
 *
 */
public interface EkwWebViewBase extends LanProcessor {

    /**
     * 设置WebView可见性
     *
     * @param visibility visibility
     */
    void setVisibility(int visibility);

    void addJsInterface(String interfaceName, EkwJsBridge.EkwLocalEventHandle handler);

    View getWebView();

    /**
     * 通过页面路径加载url
     *
     * @param url url
     */
    void loadURL(String url);

    void loadURL(String url, Map<String, String> headers);

    /**
     * 给web页面发送数据(以本社事件类型、字符串转换的JSON对象作为参数)
     *
     * @param callback 本社事件类型
     * @param result   事件参数
     */
    void send(String callback, String result);

    /**
     * 给web页面发送数据(自定义接口途径)
     *
     * @param callback         自定事件类型
     * @param result           自定事件参数
     * @param dispatchCallback 接管事件回调
     */
    void send(String callback, String result, StringCallback dispatchCallback);

    /**
     * 给web页面发送事件（不带参数，不带接口事件类型）
     *
     * @param callback 本社事件类型
     */
    void send(String callback);

    /**
     * 给window发送事件(自定义途径)
     *
     * @param result 自定事件
     */
    void sendWindow(String result);

    @Override
    void setLanInfo(String lanIp, Map<String, String> resParams);

    void stopLoad();

    /**
     * 设置局部存储
     *
     * @param key   key
     * @param value value
     */
    void setLocalData(String key, String value);

    /**
     * 渲染页面
     *
     * @param data 渲染页面数据
     */
    void loadData(String data);

    /**
     * 刷新web页面
     */
    void reload();

    /**
     * 清除资源文件
     */
    void clearData();

    void setWebViewListener(EkwWebViewListener listener);

    void onDestroy();

    void onPause();


    void onResume();

    boolean canGoBack();

    boolean back();

    String getUserAgent();
}
