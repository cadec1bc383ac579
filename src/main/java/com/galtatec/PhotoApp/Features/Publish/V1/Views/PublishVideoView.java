/*
 * Plays a local video inside the publish screen. A TextureView shows the frames, a play icon sits
 * over it until tapped, and a PlayerControl bar added on top drives playback and full-screen mode.
 * setData must be called first: it records the URI, content type and start offset, and then
 * preparePlayer builds the ExoVideoPlayer through getRendererBuilder, prepares it and creates the
 * control bar. The player gets its drawing surface only through the SurfaceTextureListener
 * callbacks, and its state callbacks feed the control bar's duration and buffer and bring the
 * overlay back when playback ends. releasePlayer tears down the player and the bar, so a later
 * preparePlayer starts afresh.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.Video.EventLogger;
import com.galtatec.PhotoApp.Common.Views.Video.ExoPlayerControl;
import com.galtatec.PhotoApp.Common.Views.Video.ExoVideoPlayer;
import com.galtatec.PhotoApp.Common.Views.Video.ExtractorRendererBuilder;
import com.galtatec.PhotoApp.Common.Views.Video.PlayerControl;
import com.galtatec.PhotoApp.Common.Views.Video.VideoDialogV2;
import com.galtatec.PhotoApp.Common.Views.Video.VideoTextureView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.Util;

public class PublishVideoView extends FrameLayout  implements TextureView.SurfaceTextureListener,
        ExoVideoPlayer.Id3MetadataListener, ExoVideoPlayer.Listener{

    private ToolKit toolKit;

    private VideoDialogV2 fullDialog;
    private VideoTextureView textureView;
    /**
     * Created in preparePlayer and removed in releasePlayer, so it is null before setData and
     * after a release; the click handlers and onStateChanged use it without a null check.
     */
    private PlayerControl control;

    private Allocator allocator;

    // Play icon shown over the video
    private Icon videoOverlay;

    /* Seek position requested by the user; the player
     * seeks to it when created. */
    private int thumbOffset = 0;

    // Video source
    private Uri contentUri;
    private int contentType;

    private ExoVideoPlayer player;
    private EventLogger eventLogger;
    /**
     * Set to true for a new player, after an error and on release; preparePlayer calls prepare
     * only while it is true and then clears it.
     */
    private boolean playerNeedsPrepare;

    private long playerPosition;


    /*
     * Grabs the frame at the thumb offset
     * from the video file.
     */
    private Runnable setThumbImage = new Runnable() {
        @Override
        public void run() {

            // Create thumbnail
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

            mRetriever.setDataSource(contentUri.getPath());

            mRetriever.getFrameAtTime(thumbOffset*1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            Log.d(".Photo.Debug.PublishVideo", "Grabbed frame at: "+thumbOffset*1000000);




            Run.ui(new Runnable() {
                @Override
                public void run() {
                }
            });


        }
    };

    /*
    Called from overlay
     */
    private View.OnClickListener OVERLAY_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on setData having run preparePlayer, since player and control exist only from
            // then on; the timer is fed the current position before the seek back to the start.
            Log.d(".Photo.Debug.ExoPublish", "OverLay click!  current position: "+player.getCurrentPosition()+" Duration: "+player.getDuration());
            control.setTimer(player.getCurrentPosition(), player.getDuration());

            videoOverlay.setVisibility(GONE);

            // start player playing
            player.seekTo(0);
            control.setVisibility(VISIBLE);
            control.setIsPlaying(true);
            control.start();

        }
    };


    /*
    Toggles the control bar while the overlay is hidden.
     */
    private View.OnClickListener TEXTURE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored while the play icon is showing. Otherwise the bar toggles between
            // VISIBLE and INVISIBLE, which keeps its layout space, while the end of playback hides
            // it with GONE.
            if (videoOverlay.getVisibility() != View.VISIBLE){



                if (control.getVisibility() == View.VISIBLE){
                    control.setVisibility(INVISIBLE);
                }
                else{
                    control.setVisibility(VISIBLE);
                }


            }
        }
    };

    /**
     * Called when Fullscreen is toggled in control bar.
     * Shows or dismisses the full size dialog.
     */
    private ExoPlayerControl.controlListener listener = new ExoPlayerControl.controlListener() {
        @Override
        public void fullScreen(boolean isFullScreen) {

            if(isFullScreen) {
                // The full-screen dialog receives only the URI, not the current playback position.
                fullDialog.show(contentUri);
            }
            else {
                fullDialog.dismiss();
            }
        }


        @Override
        public void exitFullScreen() {

        }
    };

    public PublishVideoView(ToolKit tools) {
        super(tools.context);

        toolKit = tools;

        FrameLayout.LayoutParams flParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flParams.gravity = Gravity.CENTER;

        textureView = new VideoTextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureView.setLayoutParams(flParams);
        // The texture view's width wraps its content and it is centered, so the video may not fill
        // the frame horizontally.
        textureView.setOnClickListener(TEXTURE_CLICK);

        videoOverlay = new Icon(getContext());
        videoOverlay.setText(2131165382);
        videoOverlay.setTextColor(Color.WHITE);
        videoOverlay.setVisibility(VISIBLE);
        videoOverlay.setOnClickListener(OVERLAY_CLICK);

        fullDialog = new VideoDialogV2(tools);

        // Add the view
        addView(textureView);
        // Added after the texture view, so the FrameLayout draws the icon above it; the control
        // bar added later in preparePlayer draws above both.
        addView(videoOverlay);

    }

    /*
    When activity is entered, we set
    the url for the media content, and the
    seek position
     */
    public void setData(String intentPath, int intentThumbOffset) {
        // Set url
        contentUri = Uri.parse(intentPath);

        // This must be set before preparePlayer, because getRendererBuilder switches on it and
        // throws for any value other than 3, 4 or 5, including the initial 0.
        contentType = 3;   // PARAM: file type (MP4)

        // Example: an offset of 5 gives 5000, which preparePlayer passes to seekTo when it creates
        // a new player.
        thumbOffset = intentThumbOffset*1000; // Seek Position converted to milliseconds

        preparePlayer();

    }

    /**
     * Creates the player if needed, prepares it,
     * and creates the control bar once.
     */
    private void preparePlayer(){

        playerPosition = 0;

        if (player == null) {

            player = new ExoVideoPlayer(getRendererBuilder());
            player.addListener(this);
            player.setMetadataListener(this);
            // The seek is requested before prepare, so a new player starts at the offset; a player
            // that already exists keeps its current position.
            player.seekTo(thumbOffset);
            playerNeedsPrepare = true;

            eventLogger = new EventLogger();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);

        }

        // For an existing player, prepare runs again only after onError has set the flag;
        // otherwise the player is left as it is.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        // flag to make sure video is not played until surface
        // is initialized
        player.setPlayWhenReady(false);

        // Size and center the overlay icon
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(toolKit.size(50), toolKit.size(50));
        flParams.gravity = Gravity.CENTER;
        // The icon is sized here rather than in the constructor: a 50-by-50 box centered in the
        // frame.
        videoOverlay.setLayoutParams(flParams);

        // Create the control bar once for each player
        if(control == null) {
            // Because of the null check, repeated preparePlayer calls reuse one bar; only
            // releasePlayer clears it, so the next call binds a new bar to the new player.
            control = new PlayerControl(getContext(), player, toolKit, listener);
            control.setVisibility(GONE);
            control.setIsFullScreen(false);
            addView(control);
        }
    }

    /**
     * After release the next preparePlayer builds a fresh player and a control bar for it; the
     * saved position is overwritten with 0.
     */
    public void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            playerPosition = 0;
            playerNeedsPrepare = true;
            // The bar is removed from the layout as well as dropped, so the next preparePlayer
            // does not leave an old bar bound to the released player on screen.
            removeView(control);
            control = null;

        }
    }

    // Builds the renderer for the content type.
    private ExoVideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(getContext(), "ExoPlayerDemo");
        switch (contentType) {
            case 3:
            case 5:
                // DefaultAllocator hands out buffers of 64 * 1024 = 65536 bytes each; every call
                // replaces the allocator field with a new one.
                allocator = new DefaultAllocator(64 * 1024);

                Log.d("Photo.Debug.Exo", contentUri.toString() + " Typed Mp4");

                return new ExtractorRendererBuilder(getContext(), userAgent, contentUri,
                        new Mp4Extractor(), contentType, allocator);
            case 4:
                allocator = new DefaultAllocator(64 * 1024);
                // Type 4 builds the same renderer but reads the file with Mp3Extractor.
                return new ExtractorRendererBuilder(getContext(), userAgent, contentUri,
                        new Mp3Extractor(), contentType, allocator);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }


    /**
     * --- Interfaces ---
     */

    /*
    Exoplayer.Listener interface methods
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        // EXO end of video event
        if (playbackState == ExoPlayer.STATE_ENDED) {
            Log.d(".Photo.Debug.Exo", "State Ended");
        }

        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                // At the end, the bar is hidden, the icon comes back and the finished player is
                // sought to 0. preparePlayer then finds the player still present, so it skips
                // creation and prepare (unless onError flagged it), sets playWhenReady to false
                // and keeps the existing bar; the next icon tap starts over.
                control.setVisibility(GONE);

                videoOverlay.setVisibility(VISIBLE);

                if (thumbOffset > 0) {
                }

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
            case ExoPlayer.STATE_READY:
                Log.d(".Photo.Debug.Exo", "Publish video duration: "+player.getDuration());
                // Runs each time the player reaches the ready state, so the bar's buffer and
                // duration are refreshed after every buffering phase, not only the first.
                control.setBufferBar(player.getBufferedPercentage());
                control.setDuration(player.getDuration());
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        Log.d(".Photo.Debug.Exo", text);
    }

    @Override
    public void onError(Exception e) {
        Log.d(".Photo.Debug.Exo", "on Error message: " + e.getMessage());
        // This only flags a re-prepare; nothing retries until preparePlayer runs again, as setData
        // does.
        playerNeedsPrepare = true;

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotateDegress, float pixelWidthHeightRatio) {
        // Example: width 1920, height 1080 and a pixel ratio of 1 give 1920 / 1080 ≈ 1.78. A
        // height of 0 falls back to 1 instead of dividing by zero.
        textureView.setVideoWidthHeightRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height, unappliedRotateDegress);
    }

    /*
    TextureView interface methods
     */

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (player != null) {
            // A surface that arrives before setData has created a player is not handed over later,
            // because the player is attached only in this callback.
            player.setSurface(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // The player's surface is cleared before returning true, which lets TextureView
            // release the SurfaceTexture; returning false leaves that release to whoever holds the
            // texture, per the TextureView contract.
            player.blockingClearSurface();
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
