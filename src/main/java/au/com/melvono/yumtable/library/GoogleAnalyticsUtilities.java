/*
 * Sends Google Analytics screen views through one tracker shared by the whole process. getTracker
 * builds the tracker lazily from the tracker_config resource on first use. trackPageView sets the
 * screen name on it and sends a screen-view hit.
 */
package au.com.melvono.yumtable.library;

import android.content.Context;

import au.com.melvono.yumtable.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtilities {

    private static Tracker sTracker;

    /**
     * Uses the application context, so the static tracker does not hold on to an activity. The
     * 20-second dispatch period and verbose logging are set only when the tracker is first built.
     */
    public static Tracker getTracker(final Context context) {
        if (sTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
            analytics.setLocalDispatchPeriod(20);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

            sTracker = analytics.newTracker(R.xml.tracker_config);
            sTracker.setUseSecure(false);
        }
        return sTracker;
    }

    public static void trackPageView(final Context context, final int screenNameResId) {
        trackPageView(context, context.getString(screenNameResId));
    }

    public static void trackPageView(final Context context, final String screenName) {
        Tracker tracker = getTracker(context);
        // The screen name stays set on the shared tracker, so it also tags later hits until the
        // next page view replaces it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
