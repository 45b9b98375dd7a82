/*
 * Treats a null collection the same as an empty one.
 */
package com.lanvifen.http.common.utils;

import java.util.Collection;

public class Utils {
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
