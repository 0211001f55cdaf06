// Stand-in for Google Play services' fused location API: the last location is the newest last
// known location of any of Android's own LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /**
         * Returns null when no provider has a location (or location access is not granted).
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager =
                    (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location lastLocation = null;
            for (String provider : locationManager.getAllProviders()) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                        lastLocation = location;
                    }
                } catch (SecurityException e) {
                    // This provider needs a permission the app does not hold.
                }
            }
            return lastLocation;
        }
    }
}
