package com.lanvifen.ekwplugins;

import com.lanvifen.wisdomclassstu.R;

/**
 * Layout ids of this module, taken from the app's resources.
 */
public final class ResourceLayouts {
    public static final int act_base_webview = R.layout.act_base_webview;
}
