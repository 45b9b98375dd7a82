/*
 * Single-method callback that hands one String result back to the caller.
 */
package com.lanvifen.ekwplugins.sysinfo;

public interface StringCallback {

    void onResult(String result);
}
