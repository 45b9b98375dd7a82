package com.lanvifen.ekwplugins;

import com.lanvifen.wisdomclassstu.R;

/**
 * Drawable ids of this module, taken from the app's resources.
 */
public final class ResourceDrawables {
    public static final int back_selector = R.drawable.back_selector;
    public static final int load_anim = R.drawable.load_anim;
}
