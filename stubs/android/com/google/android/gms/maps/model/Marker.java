// Stand-in for Google Play services' map model: a marker added to the stand-in GoogleMap; its
// info window is shown through that map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    /**
     * Stand-in: made by GoogleMap.addMarker.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    /**
     * Stand-in: the image given in the marker's options, or null.
     */
    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }
}
