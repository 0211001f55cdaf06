// Stand-in for Google Play services' connection result: the stand-in client never fails, so a
// result carries an error code and no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender.SendIntentException;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws SendIntentException {
        // There is no resolution to start.
    }
}
