/*
 * Takes the position once, in the constructor, from the last known fixes and never listens for
 * updates, so the values are fixed at construction. GPS is asked first and the network second; the
 * first non-null fix wins.
 */
package com.obvenor.get2.passenger.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network; 0,0 when it has none.
 */
public class ServiceGpsTracker {
    private double latitude, longitude;

    public ServiceGpsTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
