// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: MediaPlayer plays the sound itself.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public interface EventListener {
    }

    /**
     * Ignores every argument but source, unlike ExoPlayer's renderer, which uses them.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
                                        boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                        EventListener eventListener, AudioCapabilities audioCapabilities) {
        super(source);
    }
}
