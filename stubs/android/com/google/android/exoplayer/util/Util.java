// Stand-in for ExoPlayer r1's Util: the user agent the players name.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // Leaves out the app's version name and the ExoPlayerLib tag that ExoPlayer adds.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
