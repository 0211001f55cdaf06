// Stand-in for Google Play services' map UI settings: the stand-in map draws no controls, so the
// switches change nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
