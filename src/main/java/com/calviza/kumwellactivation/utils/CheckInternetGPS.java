/*
 * Answers three questions about the device from the system's connectivity and location services:
 * is any network connected, is the active network Wi-Fi, and is the GPS provider enabled. It also
 * shows a dialog with Settings and Cancel buttons that opens the matching system settings screen.
 * No state is kept between calls.
 */
package com.calviza.kumwellactivation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Checks the network and GPS state and asks the user to turn them on in Settings.
 */
public class CheckInternetGPS {

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // No active network gives null and counts as offline, and so does an active network that
        // is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWiFi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Checks only the network type, not whether it is connected, so a Wi-Fi network that is
        // still connecting returns true.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isGSPAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void displayPromptForEnablingInternet(Activity activity) {
        displayPrompt(activity, "Please turn on the internet connection.", Settings.ACTION_WIRELESS_SETTINGS);
    }

    public void displayPromptForEnablingGPS(Activity activity) {
        displayPrompt(activity, "Please turn on GPS to find your location.", Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    private void displayPrompt(final Activity activity, String message, final String action) {
        // Built with the activity as context, so the dialog belongs to that activity's window.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the settings screen for the given action; nothing is reported back
                        // to the app, so the state has to be checked again to learn whether the
                        // user turned it on.
                        activity.startActivity(new Intent(action));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel also runs a cancel listener if one were set; none is set here.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
