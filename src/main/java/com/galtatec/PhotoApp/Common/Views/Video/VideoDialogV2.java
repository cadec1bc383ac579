/*
 * Shows a full-screen dialog that plays a video from a Uri through an ExoPlayer-based player drawn
 * into a TextureView, with a PlayerControl laid over it. show(Uri) builds and prepares the player,
 * paused, before the dialog window exists, and onCreate then lays out the texture view and
 * attaches that control. The player draws once the texture's SurfaceTexture becomes available.
 * Player callbacks push buffering and duration to the control, rewind at the end of playback, and
 * resize the view to the video's aspect ratio. onStop releases the player, so each later show
 * builds a new player and control.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.Util;

public class VideoDialogV2 extends SafeDialog implements TextureView.SurfaceTextureListener, ExoVideoPlayer.Listener {
    private final ToolKit toolKit;
    private VideoTextureView textureView;
    private Uri contentUri;
    /**
     * Picks the extractor in getRendererBuilder; show always sets it to 3, so the MP4 path is the
     * one taken.
     */
    private int contentType;
    private ExoVideoPlayer player;
    private EventLogger eventLogger;
    private Allocator allocator;
    /**
     * Start position in milliseconds for a new player; preparePlayer resets it to 0, so every new
     * player starts from the beginning.
     */
    private long playerPosition;
    /**
     * True from player creation or release until prepare() has run, so a player is prepared once
     * however often preparePlayer is called.
     */
    private boolean playerNeedsPrepare;
    private FrameLayout frameLayout;
    /**
     * Overlay for the current player; null between a player release and the next preparePlayer,
     * which replaces it.
     */
    private PlayerControl control;

    public VideoDialogV2(ToolKit toolKit) {
        super(toolKit.context);
        this.toolKit = toolKit;
    }

    /**
     * Tapping the video toggles the control; INVISIBLE keeps its space in the layout, and a
     * control set to GONE at the end of playback also comes back as VISIBLE on the next tap.
     */
    private View.OnClickListener TEXTURE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (control.getVisibility() == View.VISIBLE) {
                control.setVisibility(View.INVISIBLE);
            }
            else {
                control.setVisibility(View.VISIBLE);
            }
        }
    };

    private ExoPlayerControl.controlListener listener = new ExoPlayerControl.controlListener() {
        @Override
        public void fullScreen(boolean isFullScreen) {}

        @Override
        public void exitFullScreen() {
            // Dismissing runs onStop, which releases the player.
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.25f;
        // Sized to the full screen minus the status bar, using the ToolKit dimensions rather than
        // the window's own measure.
        lp.height = toolKit.dim.height - toolKit.dim.statusbarHeight;
        lp.width = toolKit.dim.width;
        this.getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setLayoutParams(llParams);
        setContentView(frameLayout);

        // WRAP_CONTENT width lets VideoTextureView shrink one side to the video's aspect ratio,
        // and CENTER keeps the picture centred on the black background.
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flParams.gravity = Gravity.CENTER;
        textureView = new VideoTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureView.setLayoutParams(flParams);
        textureView.setOnClickListener(TEXTURE_CLICK);
        frameLayout.addView(textureView);
        // control was built by preparePlayer during show, before this layout existed, so it is
        // attached here; added after the texture view, it draws on top of the video.
        frameLayout.addView(control);
    }

    private ExoVideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(getContext(), "ExoPlayerDemo");
        switch (contentType) {
            // Types 3 and 5 are read as MP4, type 4 as MP3
            case 3:
            case 5:
                // Buffer memory is handed out in 65536-byte segments; a new allocator replaces the
                // field each time a builder is made.
                allocator = new DefaultAllocator(65536);
                Log.d(".Photo.Debug.FullScreen", contentUri.toString() + " Typed Mp4");
                Mp4Extractor mp4Extractor = new Mp4Extractor();
                return new ExtractorRendererBuilder(getContext(), userAgent, contentUri, mp4Extractor, contentType, allocator);
            case 4:
                allocator = new DefaultAllocator(65536);
                Mp3Extractor mp3Extractor = new Mp3Extractor();
                return new ExtractorRendererBuilder(getContext(), userAgent, contentUri, mp3Extractor, contentType, allocator);
            default:
                // Any other type fails here, inside preparePlayer, before the dialog is shown.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    private void preparePlayer() {
        // A new player is built on first use or after onStop released the last one; it starts at
        // position 0 and is marked for prepare.
        if (player == null) {
            playerPosition = 0;
            // The old control still drives the released player, so it is taken out of the layout
            // before a control for the new player is made.
            if (control != null && frameLayout != null) {
                frameLayout.removeView(control);
            }
            control = null;
            player = new ExoVideoPlayer(getRendererBuilder());
            player.addListener(this);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;

            eventLogger = new EventLogger();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // Playback never starts on its own: it waits for the user, both on first show and after
        // the rewind at the end.
        player.setPlayWhenReady(false);
        // The control is rebuilt whenever a new player is created, so it always drives the
        // current player.
        if (control == null) {
            control = new PlayerControl(getContext(), player, toolKit, listener);
            control.setVisibility(View.VISIBLE);
            control.setIsFullScreen(true);
            if (frameLayout != null) {
                frameLayout.addView(control);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listeners are removed before release so no callback reaches this dialog or the logger
        // once the player is gone; playerNeedsPrepare makes the next preparePlayer prepare the new
        // player.
        if (player != null) {
            player.removeListener(this);
            if (eventLogger != null) {
                player.removeListener(eventLogger);
                eventLogger.endSession();
                eventLogger = null;
            }
            player.release();
            player = null;
            playerNeedsPrepare = true;
        }
    }

    public void show(Uri uri) {
        this.contentUri = uri;
        this.contentType = 3;
        // preparePlayer must run before super.show(), because on the first show the onCreate that
        // show triggers attaches the control made here.
        preparePlayer();
        super.show();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            Log.d(".Photo.Debug.FullScreen", "State Ended");
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            // After the rewind, preparePlayer only pauses: the player exists and is already
            // prepared, so neither a new player nor a new control is made.
            case ExoPlayer.STATE_ENDED:
                control.setVisibility(View.GONE);
                player.seekTo(0);
                preparePlayer();
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            // Buffer percentage and duration reach the control only once the player can play.
            case ExoPlayer.STATE_READY:
                Log.d(".Photo.Debug.FullScreen", "Ready Buffer %: " + player.getBufferedPercentage());
                control.setBufferBar(player.getBufferedPercentage());
                control.setDuration(player.getDuration());
                Log.d(".Photo.Debug.FullScreen", "Duration When Ready: " + player.getDuration());
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        Log.d(".Photo.Debug.FullScreen", text);
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Ratio is display width over height with the pixel aspect applied, or 1 when height is 0;
        // e.g. 1440x1080 with pixel ratio 4/3 gives 1920/1080, about 1.78.
        textureView.setVideoWidthHeightRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height, unappliedRotationDegrees);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A surface that appears before any player exists is not kept; show builds the player
        // before the window, and so before the surface, appears.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // blockingClearSurface waits until the player stops using the surface; returning true lets
        // the TextureView release the SurfaceTexture.
        if (player != null) {
            player.blockingClearSurface();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
