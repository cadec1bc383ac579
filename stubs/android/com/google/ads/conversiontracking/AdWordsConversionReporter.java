// Stand-in for AdWords conversion tracking (an ad service): reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {
    /**
     * Sends nothing, unlike the real reporter, which reports the conversion.
     */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
    }
}
