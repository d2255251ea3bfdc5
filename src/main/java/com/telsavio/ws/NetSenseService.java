/*
 * Reports whether the device is online by asking the system ConnectivityManager afresh on each
 * call to isDeviceOnline.
 */
package com.telsavio.ws;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, for WSCacheDecorator.
 */
public class NetSenseService {
    private Context context;

    public NetSenseService(Context context) {
        this.context = context;
    }

    public boolean isDeviceOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
