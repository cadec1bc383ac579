// Stand-in for ExoPlayer r1 (not served at a version this code's API fits): hands playback of the
// prepared renderers' URI to android.media.MediaPlayer, on the surface sent to the video renderer,
// and reports its state to the listeners.
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        /**
         * Ignores rendererCount, which ExoPlayer takes as the number of renderers that prepare
         * will be given.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private int bufferedPercentage;

    private ExoPlayer() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void prepare(TrackRenderer... renderers) {
        releaseMediaPlayer();
        this.renderers = renderers;
        bufferedPercentage = 0;
        mediaPlayer = new MediaPlayer();
        Events events = new Events();
        mediaPlayer.setOnPreparedListener(events);
        mediaPlayer.setOnCompletionListener(events);
        mediaPlayer.setOnErrorListener(events);
        mediaPlayer.setOnInfoListener(events);
        mediaPlayer.setOnBufferingUpdateListener(events);
        setState(STATE_PREPARING);
        try {
            // Plays only the first renderer's source URI through one MediaPlayer, where ExoPlayer
            // drives each renderer from its own sample source on a playback thread.
            mediaPlayer.setDataSource(renderers[0].source.getUri().toString());
            for (TrackRenderer renderer : renderers) renderer.attach(mediaPlayer);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    public void sendMessage(TrackRenderer target, int messageType, Object message) {
        // Delivers the message at once on the calling thread, where ExoPlayer queues it for its
        // playback thread and returns without waiting.
        target.handleMessage(messageType, message);
    }

    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        applyPlayWhenReady();
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        for (Listener listener : listeners) listener.onPlayWhenReadyCommitted();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        if (!prepared()) return;
        mediaPlayer.seekTo((int) positionMs);
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            applyPlayWhenReady();
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        return prepared() ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    public long getDuration() {
        int duration = prepared() ? mediaPlayer.getDuration() : -1;
        return duration < 0 ? UNKNOWN_TIME : duration;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public void release() {
        releaseMediaPlayer();
        state = STATE_IDLE;
    }

    private boolean prepared() {
        return mediaPlayer != null && state != STATE_IDLE && state != STATE_PREPARING;
    }

    private void applyPlayWhenReady() {
        if (state != STATE_READY && state != STATE_BUFFERING) return;
        if (playWhenReady && !mediaPlayer.isPlaying()) mediaPlayer.start();
        else if (!playWhenReady && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    private void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void fail(ExoPlaybackException error) {
        for (Listener listener : listeners) listener.onPlayerError(error);
        setState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer == null) return;
        for (TrackRenderer renderer : renderers) renderer.attach(null);
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private final class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (positionMs > 0) mp.seekTo((int) positionMs);
            setState(STATE_READY);
            applyPlayWhenReady();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            setState(STATE_ENDED);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferedPercentage = percent;
        }
    }
}
