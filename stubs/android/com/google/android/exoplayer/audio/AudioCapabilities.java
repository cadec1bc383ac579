// Stand-in for ExoPlayer r1's AudioCapabilities: MediaPlayer picks the audio output itself.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    public static AudioCapabilities getCapabilities(Context context) {
        // Reads nothing from the device, unlike ExoPlayer, which checks the HDMI audio encodings.
        return new AudioCapabilities();
    }
}
