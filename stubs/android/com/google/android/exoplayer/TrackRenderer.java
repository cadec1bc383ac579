// Stand-in for ExoPlayer r1's TrackRenderer: carries the sample source whose URI the stand-in
// ExoPlayer hands to MediaPlayer.
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class TrackRenderer {
    final ExtractorSampleSource source;

    TrackRenderer(ExtractorSampleSource source) {
        this.source = source;
    }

    void attach(MediaPlayer mediaPlayer) {
    }

    void handleMessage(int messageType, Object message) {
    }
}
