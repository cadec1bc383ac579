// Stand-in for AppsFlyer (an ad-tracking service): records nothing; the device's id is made on the
// device and kept in the app's SharedPreferences.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AppsFlyerLib {
    public static void setAppsFlyerKey(String key) {
    }

    /**
     * Sends no tracking event, unlike AppsFlyer, which reports it to its servers.
     */
    public static void sendTracking(Context context) {
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }

    public static void setCurrencyCode(String currencyCode) {
    }

    public static void setUseHTTPFalback(boolean useHttpFallback) {
    }

    public static void setCustomerUserId(String id) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
