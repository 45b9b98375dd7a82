package com.lanvifen.ekwplugins.data;

import java.util.Map;

/**
 * What a page sends with openView: the page to open (url or a native class in intentData), how to show it
 * (title bar, full screen, colour, title), whether the opener stays (retain) and which callbacks to call.
 */
public class EkwH5OpenViewData {
    public String url;
    public String title;
    public String callBack;
    public String refreshCallBack;
    public boolean localTitleBar;
    public boolean retain;
    public boolean needRefresh;
    public boolean fullScreen;
    public EkwColorData naviBarColor;
    public Map<String, String> intentData;
    public Map<String, String> data;
}
