/*
 * Implements every EkwWebViewListener callback as an empty method. A subclass overrides only the
 * loading steps it needs, and every event it leaves alone is ignored.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.view.ViewGroup;

/**
 * EkwWebViewListener with empty bodies.
 */
public class EkwSimpleWebViewListener implements EkwWebViewListener {
    @Override
    public void onReceivedError(ViewGroup view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onLoadStart(ViewGroup view, String url) {
    }

    @Override
    public void onPageStarted(ViewGroup view, String url) {
    }

    @Override
    public void onPageFinished(ViewGroup view, String url) {
    }

    @Override
    public void onProgressChanged(ViewGroup view, int newProgress) {
    }

    @Override
    public void onReceiveTitle(ViewGroup view, String title) {
    }
}
