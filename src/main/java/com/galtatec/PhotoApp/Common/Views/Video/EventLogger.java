/*
 * Implements three player listener interfaces by writing verbose or error entries under one log
 * tag. startSession should run first, because sessionTime measures from sessionStartTimeMs. Before
 * that, the field is 0 and the times count from boot.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

import android.os.SystemClock;

import com.galtatec.Library.Debug.Log;

/**
 * Logs a player's events, each with the seconds since the session started.
 */
public class EventLogger implements ExoVideoPlayer.Listener, ExoVideoPlayer.InfoListener,
        ExoVideoPlayer.InternalErrorListener {

    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.v("Photo.Debug.Exo", "start [0]");
    }

    public void endSession() {
        Log.v("Photo.Debug.Exo", "end [" + sessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.v("Photo.Debug.Exo", "state [" + sessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e("Photo.Debug.Exo", "playerFailed [" + sessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // This entry carries the video dimensions but no session time.
        Log.v("Photo.Debug.Exo", "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    private String sessionTime() {
        // Converts milliseconds to seconds with two decimals: 1234 ms gives "1.23". String.format
        // uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
