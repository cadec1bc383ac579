// Stand-in for ExoPlayer r1's BandwidthMeter: MediaPlayer measures nothing for us.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
}
