/*
 * Builds playback in two steps. prepare() hands this object to the stored RendererBuilder, and
 * onRenderers() then takes the video renderer at index 0, sends it the current surface and
 * prepares the player. A surface given at any time is stored in one field and only sent once a
 * video renderer exists, so setting it before or after prepare both reach the renderer. Player and
 * renderer events are forwarded to every registered Listener. A builder must be set, through the
 * constructor or prepare(builder), before prepare() is called, and release() ends the whole cycle.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer for the video views: a RendererBuilder makes the renderers, the player plays
 * them on the surface it was given and reports state, errors and video size to its listeners.
 */
public class ExoVideoPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener {

    //<editor-fold desc="Interfaces">
    public interface RendererBuilder {
        /**
         * Expected to end by calling onRenderers with an array of RENDERER_COUNT entries, with the
         * video renderer at TYPE_VIDEO.
         */
        void buildRenderers(ExoVideoPlayer player);
        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
    }

    public interface InternalErrorListener {
    }

    public interface Id3MetadataListener {
    }
    //</editor-fold>

    /** Renderer indexes, as ExtractorRendererBuilder fills them. */
    private static final int RENDERER_COUNT = 2;
    private static final int TYPE_VIDEO = 0;

    //<editor-fold desc="Variables">
    private final ExoPlayer player;
    /**
     * Bound to the main looper and only handed out through getMainHandler, so callers can post
     * work to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the loop that is dispatching to it.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private RendererBuilder rendererBuilder;
    private TrackRenderer videoRenderer;
    private Surface surface;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private Id3MetadataListener id3MetadataListener;
    //</editor-fold>

    public ExoVideoPlayer() {
        // The player is created for exactly RENDERER_COUNT renderers, which must match the length
        // of the array later given to onRenderers.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        // Registers this object so that player state changes and errors reach the forwarding
        // methods below.
        player.addListener(this);
    }

    public ExoVideoPlayer(RendererBuilder rendererBuilder) {
        this();
        this.rendererBuilder = rendererBuilder;
    }

    //<editor-fold desc="Listeners">
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    public void prepare(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        prepare();
    }

    /**
     * Needs a non-null rendererBuilder, or the call fails. Clearing videoRenderer first means
     * surface changes made before the new renderers arrive are only stored, not sent to the old
     * renderer.
     */
    public void prepare() {
        videoRenderer = null;
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder with the renderers at their TYPE_* indexes.
     */
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // Renderers must already sit at their TYPE_* indexes. Other slots are passed on to the
        // player unchanged.
        videoRenderer = renderers[TYPE_VIDEO];
        // The stored surface is sent before player.prepare, so the video renderer has its surface
        // when preparation starts.
        pushSurface(false);
        player.prepare(renderers);
    }

    public void release() {
        // Asks the builder to cancel any build still in progress.
        if (rendererBuilder != null)
            rendererBuilder.cancel();
        // Both references are dropped before the player is released, so a later setSurface only
        // stores the surface and sends nothing.
        surface = null;
        videoRenderer = null;
        player.release();
    }
    //</editor-fold>

    //<editor-fold desc="Surface">
    public void setSurface(SurfaceTexture surfaceTexture) {
        // A null texture clears the surface. Otherwise each call wraps the texture in a new
        // Surface.
        surface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        pushSurface(false);
    }

    /**
     * Use this before the surface goes away: it waits until the renderer has handled the null
     * surface, unlike setSurface, which only queues the message.
     */
    public void blockingClearSurface() {
        surface = null;
        pushSurface(true);
    }

    private void pushSurface(boolean blocking) {
        // With no renderer yet, the surface stays stored, and onRenderers sends it later.
        if (videoRenderer == null)
            return;
        if (blocking)
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        else
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    }
    //</editor-fold>

    //<editor-fold desc="Playback">
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
    //</editor-fold>

    //<editor-fold desc="ExoPlayer and renderer events">
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Passes the ExoPlayer STATE_* value through unchanged, together with the play-when-ready
        // flag.
        for (Listener listener : listeners)
            listener.onStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors reach the listeners as the ExoPlaybackException itself, which is delivered
        // through the Listener's onError(Exception).
        for (Listener listener : listeners)
            listener.onError(error);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners)
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }
    //</editor-fold>
}
