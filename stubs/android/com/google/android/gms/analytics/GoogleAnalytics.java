// Stand-in for Google Analytics (an analytics service): sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private final Logger logger = new Logger();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public static final class Logger {
        /**
         * Empty: the level changes nothing, unlike the real logger.
         */
        public void setLogLevel(int level) {
        }
    }
}
