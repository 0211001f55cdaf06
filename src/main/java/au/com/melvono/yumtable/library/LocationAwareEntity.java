/*
 * Lets a screen ask its host for the current location and subscribe to whether one became
 * available. LocationAwareActivity implements it by keeping listeners in a list and calling them
 * when its location connection answers.
 */
package au.com.melvono.yumtable.library;

import android.location.Location;

public interface LocationAwareEntity {

    public boolean isLocationAvailable();
    public Location getCurrentLocation();

    public void registerLocationAvailableListener(LocationAvailableListener locationAvailableListener);
    public void unregisterLocationAvailableListener(LocationAvailableListener locationAvailableListener);


    public static interface LocationAvailableListener {
        public void onLocationAvailable();
        public void onLocationFailed();
        public void onLocationServiceFailed();
    }
}
