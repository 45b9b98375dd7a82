// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): the called members only.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    /** dp to pixels at the system's display density, rounded. */
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
