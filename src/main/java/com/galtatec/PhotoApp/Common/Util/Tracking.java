/*
 * Sends app events to AppsFlyer and screen views to Google Analytics. A single static Tracker is
 * shared: analyticsScreenView creates it through initAnalytics on first use, and any later
 * initAnalytics call replaces it. Errors in either sending path are caught, so tracking never
 * interrupts the caller; only track logs what it caught.
 */
package com.galtatec.PhotoApp.Common.Util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.galtatec.Library.Debug.Log;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Tracking {
    /**
     * Stays null until initAnalytics runs, which is what analyticsScreenView checks for.
     */
    protected static Tracker tracker;

    public static void track(Context appContext, String event_tag, String event_value) {
        try {
            AppsFlyerLib.sendTrackingWithEvent(appContext, event_tag, event_value);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

    public static void initAnalytics(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger()
                .setLogLevel(2);

        // Each call builds a new tracker and overwrites the shared one, dropping the settings of
        // the previous tracker.
        tracker = analytics.newTracker("UA-00000000-0");

        // Advertising features need to be enabled before creating an HitBuilders hit type.
        tracker.enableAdvertisingIdCollection(true);
        // Enable automatic activity tracking
        tracker.enableAutoActivityTracking(true);
        // Uncaught exceptions are tracked automatically as events.
        tracker.enableExceptionReporting(true);


    }

    public static void analyticsScreenView(final Context context, final String screen) {
        try {
            if (tracker == null) {
                initAnalytics(context);
            }
            // The screen name stays on the tracker and also applies to later hits sent through it.
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Throwable ignore) {
        }
    }
}
