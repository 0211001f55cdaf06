// Stand-in for Google Play services' map model: names the image of a marker (a drawable id).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Stand-in: the drawable resource id given to BitmapDescriptorFactory.fromResource.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
