/*
 * Reads connectivity and the operator name from system services, treating a missing service as no
 * network or no name instead of failing.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil2 {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Uses isConnected rather than only a non-null check, because the active network can exist
        // while it is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * The mobile operator's name, or "" when there is none.
     */
    public static String getMobileNetworkName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        // Turns a null name into "" so callers never receive null.
        return name == null ? "" : name;
    }
}
