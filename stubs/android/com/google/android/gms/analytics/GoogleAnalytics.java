// Stand-in for Google Play services' analytics entry point: hands out trackers that only log
// locally; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;
    private final Logger mLogger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        // Nothing is queued, so there is nothing to dispatch.
    }

    public Logger getLogger() {
        return mLogger;
    }

    /**
     * The configuration resource (R.xml.tracker_config) is accepted and not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
