/*
 * Declares the callbacks through which a web view reports loading start, page start and finish,
 * progress, title and errors, each passing the view.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.view.ViewGroup;

/**
 * Loading steps of the web view.
 */
public interface EkwWebViewListener {
    void onReceivedError(ViewGroup view, int errorCode, String description, String failingUrl);

    void onLoadStart(ViewGroup view, String url);

    void onPageStarted(ViewGroup view, String url);

    void onPageFinished(ViewGroup view, String url);

    void onProgressChanged(ViewGroup view, int newProgress);

    void onReceiveTitle(ViewGroup view, String title);
}
