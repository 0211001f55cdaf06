/*
 * A base activity that connects to the Google Play services fused location provider while started
 * and tells registered listeners whether a last known location was found. onStart builds the
 * GoogleApiClient once and connects; onStop disconnects. onConnected stores the last location in a
 * static field and calls onLocationAvailable or onLocationFailed on each listener. Connection
 * failures either show the Play services error dialog or start one resolution activity at a time,
 * and an OK result reconnects. A listener registered after a failed answer is told at once.
 */
package au.com.melvono.yumtable.library;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

@SuppressLint ("Registered")
public class LocationAwareActivity extends ActionBarActivity implements LocationAwareEntity {


    private static final String TAG = "GooglePlayServices";
    // onActivityResult retries the connection for this code when the resolution succeeded.
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    private GoogleApiClient mGoogleApiClient;
    // True while a resolution activity is open or after the user cancelled one, so a second
    // connection failure does not launch another one. It is saved with the instance state to
    // survive recreation.
    private boolean mIsInResolution;

    private static final String KEY_IN_RESOLUTION = "is_in_resolution";

    // Static, so the last location found by any instance can be read from every other instance and
    // after this activity is gone. It is replaced, possibly with null, on each connection.
    private static Location sCurrentLocation;

    // Created in onCreate, so subclasses may register listeners only after super.onCreate has
    // returned.
    private List<LocationAvailableListener> mLocationAvailableListenerList;


    private final ConnectionCallbacks mLocationConnectionListener = new ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // getLastLocation returns the cached fix, which can be null, for example when location
            // is off or no fix has been obtained. No updates are requested, so a new position is
            // picked up only on the next connection.
            sCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (sCurrentLocation != null) {
                // Runs on every successful connection, so a listener that stays registered across
                // onStop and onStart is notified again after each reconnect.
                for (LocationAvailableListener locationAvailableListener : mLocationAvailableListenerList) {
                    locationAvailableListener.onLocationAvailable();
                }

            } else {
                for (LocationAvailableListener locationAvailableListener : mLocationAvailableListenerList) {
                    locationAvailableListener.onLocationFailed();
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Reconnects at once unless a connect is already under way, and also clears
            // mIsInResolution.
            retryConnecting();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocationAvailableListenerList = new ArrayList<LocationAvailableListener>();

        if (savedInstanceState != null) {
            // Restoring the flag keeps a resolution activity that is still open across recreation
            // from being started a second time.
            mIsInResolution = savedInstanceState.getBoolean(KEY_IN_RESOLUTION, false);
        }

        // Missing or outdated Play services only produce a toast here. onStart still builds and
        // connects the client, and that client's failure then reaches mConnectionFailedListener.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            for (LocationAvailableListener locationAvailableListener : mLocationAvailableListenerList) {
                locationAvailableListener.onLocationFailed();
            }
            Toast.makeText(this, "Play services not available ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IN_RESOLUTION, mIsInResolution);
    }

    private final OnConnectionFailedListener mConnectionFailedListener = new OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Failures without a resolution show the error dialog instead, when the error has one,
            // and cancelling that dialog retries the connection.
            if (!result.hasResolution()) {

                // The error dialog is given request code 0, while onActivityResult acts only on
                // REQUEST_CODE_RESOLUTION.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), LocationAwareActivity.this, 0, new
                        DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                retryConnecting();
                            }
                        });
                if (errorDialog != null) {
                    errorDialog.show();
                }
                return;
            }
            if (!mIsInResolution) {
                mIsInResolution = true;
                loadResult(result);
            }
        }

        private void loadResult(ConnectionResult result) {
            try {
                // Opens the Play services resolution screen, whose outcome returns to
                // onActivityResult under REQUEST_CODE_RESOLUTION.
                result.startResolutionForResult(LocationAwareActivity.this,
                        REQUEST_CODE_RESOLUTION);
            } catch (SendIntentException e) {
                Log.e(TAG, "Exception while starting resolution activity", e);
                e.printStackTrace();
                // If the resolution intent can no longer be sent, the flag is cleared and a plain
                // reconnect is tried instead.
                retryConnecting();
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // The client is built once per instance and reused, because onStart runs again each time
        // the activity comes back to the foreground.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(mLocationConnectionListener)
                    .addOnConnectionFailedListener(mConnectionFailedListener).addApi(LocationServices.API).build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            // Disconnecting while the activity is stopped means the next onStart connects again
            // and refreshes the stored location.
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION:
                if (resultCode == RESULT_OK) {
                    retryConnecting();
                }
                break;
        }
    }

    // Clearing the flag first lets the next resolvable failure start a resolution again. The
    // isConnecting check avoids starting a second connect while one is running.
    private void retryConnecting() {
        mIsInResolution = false;
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }


    @Override
    public boolean isLocationAvailable() {
        // True only after some connection returned a non-null last location; false before any
        // connection has answered.
        return sCurrentLocation != null;
    }

    @Override
    public Location getCurrentLocation() {
        return sCurrentLocation;
    }

    @Override
    public void registerLocationAvailableListener(LocationAvailableListener locationAvailableListener) {
        // The list accepts duplicates, so a listener registered twice is notified twice.
        mLocationAvailableListenerList.add(locationAvailableListener);
        // A listener added after the connection answered without a location gets that answer now.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && sCurrentLocation == null) {
            locationAvailableListener.onLocationFailed();
        }
    }

    @Override
    public void unregisterLocationAvailableListener(LocationAvailableListener locationAvailableListener) {
        // remove takes out only the first matching entry, so a listener added twice needs two
        // calls to remove it.
        mLocationAvailableListenerList.remove(locationAvailableListener);
    }


}
