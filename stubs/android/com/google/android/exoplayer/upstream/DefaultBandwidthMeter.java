// Stand-in for ExoPlayer r1's DefaultBandwidthMeter: MediaPlayer measures nothing for us.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    /**
     * Both arguments are ignored; no bandwidth is ever measured.
     */
    public DefaultBandwidthMeter(Handler eventHandler, Object eventListener) {
    }
}
