/*
 * Reports true only when the ConnectivityManager, reached through the application instance, has an
 * active network and that network is connected.
 */
package com.fendalor.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        // This relies on AppController.onCreate having set the instance; before that, getInstance
        // returns null and this line throws.
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
