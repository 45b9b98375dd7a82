/*
 * Reports whether the device currently has a connected network, by asking the system connectivity
 * service each time isAvailable is called.
 */
package com.lanvifen.http.okgoclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        // Only the application context is kept, so passing an Activity does not keep that Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network gives null here, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
