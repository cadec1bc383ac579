// Stand-in for AppsFlyer's AppsFlyerProperties: there is no log output to turn off.
package com.appsflyer;

public final class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public void disableLogOutput(boolean disable) {
    }
}
