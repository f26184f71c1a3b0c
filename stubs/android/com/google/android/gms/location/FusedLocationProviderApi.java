// Stand-in for Google Play services' fused location API (not the real library): answers from the platform
// LocationManager's fixes. Like the real one, it refuses a client that is not connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    // GPS fix first, then network fix, else null (also null without location permission).
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return location;
            }
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    // Hands the GPS provider's new fixes to the listener on the main Looper (none without location permission).
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener); // a new request for the same listener replaces the old one
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // Only the GPS provider and the interval are used; the fused provider also weighs priority
        // and fastest interval. Without permission this stub drops the request, where Play
        // services throws SecurityException.
        try {
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    platform, Looper.getMainLooper());
            updates.put(listener, platform);
        } catch (SecurityException e) {
            // no permission: no updates
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platform = updates.remove(listener);
        if (platform != null) {
            locationManager(client).removeUpdates(platform);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
