// Stand-in for Google Play services' camera update: either a whole camera position or bounds whose
// centre becomes the target (padding and fitting zoom are not worked out).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        mPosition = position;
        mBounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(mBounds.getCenter(), current.zoom, current.tilt, current.bearing);
    }
}
