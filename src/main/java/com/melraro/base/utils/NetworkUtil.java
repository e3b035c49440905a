/*
 * Answers two connectivity questions. isNetworkAvailable asks the ConnectivityManager whether the
 * active network is connected. getLocalIpAddress walks the network interfaces in enumeration order
 * and returns the first address that is not loopback, or null when none is found or the lookup
 * fails.
 */
package com.melraro.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // IsConnected is false while a network is still connecting, so that case counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /** The first non-loopback address of this device, or null. */
    public static String getLocalIpAddress() {
        try {
            // GetNetworkInterfaces can return null when no interfaces exist; Collections.list then
            // throws a NullPointerException, which is why that exception is caught below.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first match may be an IPv4 or an IPv6 text, whichever the enumeration
                    // yields first.
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
