/*
 * Treats the device as connected whenever the connectivity service exists and reports any active
 * network.
 */
package com.dorsafen.uk.jado.googleassist.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return !(connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null);
    }
}
