// Stand-in for Google Play services' analytics tracker: each hit is written to android.util.Log
// with the current screen name instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";
    private String mScreenName;

    Tracker() {
    }

    public void setUseSecure(boolean useSecure) {
        // Nothing goes over the network.
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, params.get("&t") + ": " + mScreenName);
    }
}
