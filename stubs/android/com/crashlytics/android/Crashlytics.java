// Stand-in for Crashlytics (a crash-report service): sends nothing.
package com.crashlytics.android;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String message) {
    }

    /**
     * Drops the exception, where Crashlytics would record a non-fatal report.
     */
    public static void logException(Throwable throwable) {
    }

    public void setDebugMode(boolean debugMode) {
    }
}
