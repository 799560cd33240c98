/*
 * Answers simple questions about the device's current network by asking ConnectivityManager for
 * the active NetworkInfo on each call. Each public method treats a missing active network as not
 * connected, not type 1, or a null name.
 */
package com.tencent.feedback.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private static boolean sConnectedFlag = false;

    private static boolean sWifiFlag = false;

    /**
     * A null context or any failure from the system service is caught and yields null, which the
     * public methods treat as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Type 1 is the same type that getNetworkName reports as "wifi".
        return (networkInfo != null) && (networkInfo.getType() == 1);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null) && (networkInfo.isConnected());
    }

    public static String getNetworkName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // For non-type-1 networks the extra info is concatenated with "", so a null extra info
        // comes back as the text "null"; no active network returns null.
        return (networkInfo != null) ? (networkInfo.getType() == 1) ? "wifi" : networkInfo
            .getExtraInfo() + "" : null;
    }
}
