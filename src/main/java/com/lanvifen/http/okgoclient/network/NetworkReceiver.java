/*
 * Tracks network availability and tells registered listeners when it changes. Each onReceive asks
 * the NetworkChecker again and calls listeners only when the answer differs from the last recorded
 * one.
 */
package com.lanvifen.http.okgoclient.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Set by each constructor call, so it holds the latest receiver; null before any receiver is
     * built.
     */
    private static NetworkReceiver instance;
    private boolean mAvailable;
    private NetworkChecker mChecker;
    private Set<OnNetworkChangeListener> mListeners = new HashSet();

    public interface OnNetworkChangeListener {
        void onChange(boolean available, NetworkChecker networkChecker);
    }

    public static NetworkReceiver getInstance() {
        return instance;
    }

    public NetworkReceiver(NetworkChecker checker) {
        this.mChecker = checker;
        this.mAvailable = checker.isAvailable();
        instance = this;
    }

    public NetworkChecker getNetworkChecker() {
        return this.mChecker;
    }

    public void addNetworkChangeListener(OnNetworkChangeListener listener) {
        this.mListeners.add(listener);
    }

    public void removeNetworkChangeListener(OnNetworkChangeListener listener) {
        this.mListeners.remove(listener);
    }

    public boolean isAvailable() {
        return this.mChecker.isAvailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = this.mChecker.isAvailable();
        // Example: recorded true, now false, one listener registered; that listener gets
        // onChange(false, checker).
        if (!(this.mAvailable == available || this.mListeners.isEmpty())) {
            // Iterates a copy so listeners may register or unregister inside onChange.
            for (OnNetworkChangeListener l : new HashSet<OnNetworkChangeListener>(this.mListeners)) {
                l.onChange(available, this.mChecker);
            }
        }
        // Updated even when nobody listens, so a listener added later hears only later changes.
        this.mAvailable = available;
    }
}
