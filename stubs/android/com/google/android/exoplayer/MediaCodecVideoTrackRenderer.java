// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer: gives MediaPlayer the surface it is sent
// (MSG_SET_SURFACE) and reports the video size to its listener.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final EventListener eventListener;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    /**
     * Scaling mode, joining time and dropped-frame limit are ignored, unlike ExoPlayer.
     */
    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source, int videoScalingMode,
                                        long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
                                        int maxDroppedFrameCountToNotify) {
        super(source);
        this.eventListener = eventListener;
    }

    @Override
    void attach(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        if (mediaPlayer == null) return;
        if (surface != null) mediaPlayer.setSurface(surface);
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Called directly, not posted to eventHandler as in ExoPlayer; pixel ratio stays
                // 1, not the stream's.
                if (eventListener != null) eventListener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
    }

    @Override
    void handleMessage(int messageType, Object message) {
        if (messageType != MSG_SET_SURFACE) return;
        surface = (Surface) message;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }
}
