/*
 * Adds an empty onProgress to BaseCallBack's empty methods, so subclasses override only the events
 * they use.
 */
package com.lanvifen.http.common.imp;

import com.lanvifen.http.common.interfaces.ProgressCallBack;

/**
 * ProgressCallBack with empty bodies.
 */
public class BaseProgressCallBack extends BaseCallBack implements ProgressCallBack {
    @Override
    public void onProgress(float progress, long currentSize, long totalSize) {
    }
}
