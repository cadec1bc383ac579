/*
 * Previews a video while its trim range is chosen. An ExoVideoPlayer renders onto a TextureView,
 * with a centred play/pause icon on top. setContent builds and prepares the player, left paused.
 * The first READY state clamps the end of the range and reports the duration and range to the
 * listener. Playing seeks, then posts STOP on a Handler to pause when the end is reached. After
 * releasePlayer, calling setContent again rebuilds the player at the saved position.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.Video.EventLogger;
import com.galtatec.PhotoApp.Common.Views.Video.ExoVideoPlayer;
import com.galtatec.PhotoApp.Common.Views.Video.ExtractorRendererBuilder;
import com.galtatec.PhotoApp.Common.Views.Video.VideoTextureView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.Util;

public class VideoTrimFrame extends FrameLayout implements TextureView.SurfaceTextureListener, ExoVideoPlayer.Listener {
    private final ToolKit toolKit;

    private Uri contentUri;
    private Allocator allocator;


    private VideoTextureView mVideoTexture;

    private ExoVideoPlayer mVideoPlayer;
    private long videoDuration = -1;
    /**
     * The resume point that releasePlayer saves and preparePlayer seeks to.
     */
    private long currentPosition = 0;

    private long startPosition = 0;
    /**
     * The end of the trim range in milliseconds; the first READY state replaces this starting
     * value.
     */
    private long endPosition = 60 * 1000;

    /**
     * Set when a new player is built and after an error, so the next preparePlayer call prepares
     * again.
     */
    private boolean needsPreparing = true;
    private EventLogger eventLogger;

    private final VideoFrameTrimListener mListener;
    /**
     * Guards the one-time clamp of the end position. It is never reset, so later READY states keep
     * the chosen range.
     */
    private boolean hasInit = false;

    private volatile boolean isPlaying = false;
    private final Handler mHandler;

    private Icon iconPlay;

    /**
     * Posted by startPlay to pause at the trim end. The isPlaying check makes it do nothing if
     * playback has already stopped.
     */
    private Runnable STOP = new Runnable() {
        @Override
        public void run() {
            if(isPlaying){
                endPlay();
            }
        }
    };


    public VideoTrimFrame(ToolKit toolKit, VideoFrameTrimListener listener){
        super(toolKit.context);
        this.toolKit = toolKit;

        this.mListener = listener;

        mVideoTexture = new VideoTextureView(toolKit.context);
        mVideoTexture.setSurfaceTextureListener(this);
        mVideoTexture.setLayoutParams(LayoutHelper.paramsF(-1,-1, Gravity.CENTER));
        addView(mVideoTexture);

        iconPlay = new Icon(toolKit.context, 2131165494,-1);
        iconPlay.setLayoutParams(LayoutHelper.paramsF(toolKit.size(40), toolKit.size(40), Gravity.CENTER));
        iconPlay.setOnClickListener(PLAY_PAUSE_CLICK);
        // A Handler built without arguments uses the looper of the thread constructing this view,
        // so STOP runs on that thread.
        mHandler = new Handler();
        addView(iconPlay);


    }

    public void setContent(String content){
        contentUri = Uri.parse(content);
        preparePlayer();
    }




    /**
     * Builds a player only when none exists, so repeated calls reuse it. prepare runs once per
     * player unless onError asks for it again, and playback is always left paused.
     */
    private void preparePlayer(){
        if(mVideoPlayer == null){
            mVideoPlayer = new ExoVideoPlayer(getRendererBuilder());
            mVideoPlayer.addListener(this);
            // Seeking before prepare makes playback start where releasePlayer left it.
            mVideoPlayer.seekTo(currentPosition);
            needsPreparing = true;

            eventLogger = new EventLogger();
            mVideoPlayer.addListener(eventLogger);
            mVideoPlayer.setInfoListener(eventLogger);
            mVideoPlayer.setInternalErrorListener(eventLogger);
        }

        if(needsPreparing){
            mVideoPlayer.prepare();
            needsPreparing = false;
        }
        mVideoPlayer.setPlayWhenReady(false);
    }

    /**
     * Keeps the current position in currentPosition so a later preparePlayer resumes from it, then
     * drops the player and logger so both are rebuilt next time. The trim start stays as chosen.
     */
    public void releasePlayer(){
        if(mVideoPlayer != null){
            currentPosition = mVideoPlayer.getCurrentPosition();
            eventLogger.endSession();
            eventLogger = null;
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * A new allocator is created for each player. The extractor is always Mp4Extractor, whatever
     * the content.
     */
    private ExoVideoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(getContext(), "VideoTrimmer");
        allocator = new DefaultAllocator(65536);
        Log.d("Photo.Debug.Exo", contentUri.toString()+" Typed Mp4");

        return new ExtractorRendererBuilder(getContext(), userAgent, contentUri,
                new Mp4Extractor(),
                3, allocator);
    }

    /**
     * Always stores the new start. Only with updatePosition and a live player does it seek there
     * and start playing.
     */
    public void setStartPosition(long startPosition, boolean updatePosition) {
        this.startPosition = startPosition;
        if(mVideoPlayer != null && updatePosition) {
            Log.d(".Photo.Debug.VideoTrimFrame", "Update startFrame: " + startPosition);
            mVideoPlayer.seekTo(startPosition);
            startPlay();
        }
    }

    public long getStartPosition() {
        return startPosition;
    }

    /**
     * With updatePosition, seeks one second before the new end and plays. For example, an end of
     * 30000 seeks to 29000, and startPlay schedules STOP for about 1000 ms later.
     */
    public void setEndPosition(long endPosition, boolean updatePosition) {
        this.endPosition = endPosition;
        if(mVideoPlayer !=null && updatePosition){
            Log.d(".Photo.Debug.VideoTrimFrame", "update endFrame: "+endPosition);
            mVideoPlayer.seekTo(endPosition - 1000);
            startPlay();
        }
    }

    public long getEndPosition() {
        return endPosition;
    }

    /**
     * Reads the live player, so it needs setContent to have run with no releasePlayer since.
     */
    public long getDuration(){
        return mVideoPlayer.getDuration();
    }

    /**
     * The STOP delay is the distance from the current position to the trim end. At position 5000
     * with an end of 20000, STOP fires after 15000 ms.
     */
    private void startPlay(){
        isPlaying = true;
        mVideoPlayer.setPlayWhenReady(true);
        iconPlay.setText(2131165485);
        eventLogger.startSession();
        mHandler.postDelayed(STOP, endPosition - mVideoPlayer.getCurrentPosition());
    }

    /**
     * The null checks let this run after releasePlayer has dropped the player and logger. Removing
     * STOP keeps a pending pause from firing later.
     */
    private void endPlay(){
        isPlaying = false;
        if(mVideoPlayer != null){
            mVideoPlayer.setPlayWhenReady(false);
        }
        iconPlay.setText(2131165494);
        mHandler.removeCallbacks(STOP);
        if(eventLogger != null) {
            eventLogger.endSession();
        }

    }

    /**
     * onPlayStateChanged reports play as true and pause as false. onVideoReady passes the
     * duration, start and end each time the player reaches READY.
     */
    public interface VideoFrameTrimListener{
        void onPlayStateChanged(boolean state);
        void onVideoReady(long duration, long startFrame, long endFrame);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if(playbackState == ExoPlayer.STATE_ENDED){
            Log.d(".Photo.Debug.VideoTrimFrame", "State Ended");
        }
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                stateString += "buffering";
                break;
            // At the end of the stream the player goes back to the trim start, the listener and
            // icon switch to paused, and STOP is cancelled. preparePlayer then reuses the existing
            // player and leaves it paused.
            case ExoPlayer.STATE_ENDED:
                stateString += "ended";
                mVideoPlayer.seekTo(startPosition);
                mListener.onPlayStateChanged(false);
                mHandler.removeCallbacks(STOP);
                iconPlay.setText(2131165494);
                preparePlayer();
                break;
            case ExoPlayer.STATE_IDLE:
                stateString += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                stateString += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                // Only the first READY sets the end. A 90000 ms video gets 59000, a 45000 ms video
                // gets 45000, and a video of exactly 60000 keeps 60000, because the test is
                // strictly greater than.
                if(!hasInit){
                    hasInit = true;
                    if(mVideoPlayer.getDuration() > 60*1000){
                        endPosition = 59 * 1000;
                    }else{
                        endPosition = mVideoPlayer.getDuration();
                    }
                }
                Log.d(".Photo.Debug.VideoTrimFrame", "End Position : " +endPosition+" Start Position: "+startPosition+" Duration: "+(endPosition-startPosition));
                mListener.onVideoReady(mVideoPlayer.getDuration(), startPosition, endPosition);
                stateString += "ready";
                break;
            default:
                stateString += "unknown";
                break;
        }
        Log.d(".Photo.Debug.VideoTrimFrame", stateString);
    }

    @Override
    public void onError(Exception e) {
        Log.d(".Photo.Debug.VideoTrimFrame", "OnError: "+e.getMessage());

        // Only flags a fresh prepare; the player is kept, and the next preparePlayer call prepares
        // it again.
        needsPreparing = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The ratio is width times the pixel aspect, divided by height. For 1280x720 with square
        // pixels that is about 1.78, and a height of zero falls back to 1 instead of dividing by
        // zero.
        mVideoTexture.setVideoWidthHeightRatio(height == 0 ? 1 : ((width * pixelWidthHeightRatio) / height),
                unappliedRotationDegrees);
        this.setLayoutParams(LayoutHelper.paramsR(width, height, RelativeLayout.CENTER_IN_PARENT));

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        if(mVideoPlayer !=null){
            mVideoPlayer.setSurface(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    /**
     * Returning true lets TextureView release the SurfaceTexture, after blockingClearSurface has
     * detached it from the player.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mVideoPlayer != null) {
            mVideoPlayer.blockingClearSurface();
            return true;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    private View.OnClickListener PLAY_PAUSE_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Play and pause work only in READY; otherwise a wait toast is shown. Play always
            // restarts from the trim start rather than resuming.
            if(mVideoPlayer != null && mVideoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                if (!isPlaying) {
                    mVideoPlayer.seekTo(startPosition);
                    startPlay();
                } else {
                    endPlay();
                }
                mListener.onPlayStateChanged(isPlaying);
            }else{
                toolKit.shortToast("Please wait while we prepare your video.");
            }
        }
    };
}
