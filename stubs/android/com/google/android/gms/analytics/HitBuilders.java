// Stand-in for Google Analytics' HitBuilders: builds the hit a Tracker would send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // Empty map; the real builder sets the screenview hit type.
            return new HashMap<>();
        }
    }
}
