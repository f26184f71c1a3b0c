package com.calviza.kumwellactivation.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the name of the connected Wi-Fi network.
 */
public class GetWifiSSID {

    /**
     * Returns the SSID in double quotes, or "<unknown ssid>" when there is none.
     */
    public String GetWifi6(Context context) {
        // Uses the application context because a WifiManager from an activity context can keep
        // that activity alive on older Android versions.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "<unknown ssid>";
        }
        return wifiInfo.getSSID();
    }
}
