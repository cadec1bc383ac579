/*
 * Shows one feed item as a thumbnail with a play overlay above a texture view, and plays the video
 * through a player handed in by the caller. setData stores the media URI, the thumbnail and the
 * player. Tapping the overlay attaches the recorded surface texture, builds renderers for the
 * content type, prepares the player, and creates the control bar on first use. Player state
 * callbacks then drive the bar: buffering near the buffered edge pauses it with a spinner, ready
 * resumes it, and ended restores the thumbnail. releasePlayer detaches listeners and resets the
 * view so the next tap prepares the player again.
 */
package com.galtatec.PhotoApp.Common.Views.Video;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.Util;

public class FeedVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, ExoVideoPlayer.Id3MetadataListener, ExoVideoPlayer.Listener {

	/**
	 * Segment size for each new allocator; it matches the builder's 64 KiB segments.
	 */
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
	private final ToolKit toolKit;
	private VideoTextureView textureView;
	private ExoVideoPlayer player;
	private PlayerControl control;
	private ExoVideoPlayer.RendererBuilder rendererBuilder;
	private Uri contentUri;
	private Allocator allocator;
	private int contentType;
	private String thumbURL, mediaID;
	private Icon videoOverlay;
	private SimpleSquareAsyncImageView thumbImage;
	/**
	 * pauseForBuffer marks a stall this view caused, so the ready state knows to resume.
	 * playerNeedsPrepare stays false from the first prepare until releasePlayer.
	 */
	private boolean pauseForBuffer = false, playerNeedsPrepare = true;
	/**
	 * preparePlayer resets this to 0, so each play starts from the beginning.
	 */
	private int playerPosition = -1;
	private EventLogger eventLogger;
	/**
	 * Null until the texture view reports its surface; the overlay tap hands whatever is stored
	 * here to the player.
	 */
	private SurfaceTexture surfaceTexture;

	public FeedVideoView(ToolKit toolKit) {
		super(toolKit.context);

		this.toolKit = toolKit;

		// The video fills the height and wraps the width, centred; onVideoSizeChanged sets the
		// aspect ratio.
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		flParams.gravity = Gravity.CENTER;

		textureView = new VideoTextureView(getContext());
		textureView.setSurfaceTextureListener(this);
		textureView.setLayoutParams(flParams);
		textureView.setOnClickListener(TEXTURE_CLICK);

		thumbImage = new SimpleSquareAsyncImageView(toolKit);
		thumbImage.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		thumbImage.setFadeDuration(0);

		videoOverlay = new Icon(getContext());
		videoOverlay.setText(2131165382);
		videoOverlay.setTextColor(Color.WHITE);
		videoOverlay.setVisibility(VISIBLE);
		videoOverlay.setOnClickListener(OVERLAY_CLICK);

		FrameLayout.LayoutParams flParams1 = new FrameLayout.LayoutParams(toolKit.size(50), toolKit.size(50));
		flParams1.gravity = Gravity.CENTER;
		videoOverlay.setLayoutParams(flParams1);

		// Order of adding sets the stacking: the thumbnail covers the video and the overlay sits
		// on top. The control bar, added later, sits above all three.
		addView(textureView);
		addView(thumbImage);
		addView(videoOverlay);
	}

	public void setImageParams(int width, int height) {
		thumbImage.setLayoutParams(LayoutHelper.paramsF(width, height, Gravity.CENTER));
	}

	/**
	 * This needs the type of file to be determined
	 */
	public void setData(String videoPath, String imgPath, ExoVideoPlayer videoPlayer, String mediaId) {
		mediaID = mediaId;
		thumbURL = imgPath;
		thumbImage.setData(thumbURL);
		player = videoPlayer;
		contentUri = Uri.parse(videoPath);
		// Fixed at 3, which getRendererBuilder maps to the MP4 extractor.
		contentType = 3;
	}

	/**
	 * OnClick for the Exo Player
	 */
	private OnClickListener OVERLAY_CLICK = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Order matters. The surface and renderer builder must be set before preparePlayer.
			// preparePlayer creates control on first use, and the lines after it dereference
			// control.
			player.setSurface(surfaceTexture);
			rendererBuilder = getRendererBuilder();
			preparePlayer(true);
			// control.start() rebuilds this timer from the current position anyway before running
			// it.
			control.setTimer(player.getCurrentPosition(), player.getDuration());
			thumbImage.setVisibility(GONE);
			videoOverlay.setVisibility(GONE);
			control.setVisibility(VISIBLE);
			control.setIsPlaying(true);
			control.start();
		}
	};

	/**
	 * Registers this view and a fresh event logger on the player and rewinds to 0. It prepares the
	 * player only once per release cycle, sets whether playback starts, and creates the control
	 * bar once.
	 */
	private void preparePlayer(boolean playWhenReady) {

		playerPosition = 0;

		player.addListener(this);
		player.setMetadataListener(this);
		// Every play restarts at 0 ms, even after a release mid-video.
		player.seekTo(playerPosition);

		// A new logger is made each call; releasePlayer removes it and ends its session.
		eventLogger = new EventLogger();
		eventLogger.startSession();
		player.addListener(eventLogger);
		player.setInfoListener(eventLogger);
		player.setInternalErrorListener(eventLogger);

		if (textureView == null) {
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			textureView = new VideoTextureView(getContext());
			textureView.setSurfaceTextureListener(this);
			textureView.setLayoutParams(flParams);
			textureView.setOnClickListener(TEXTURE_CLICK);
		}

		// Preparing again before a release is skipped; releasePlayer sets the flag back to true.
		if (playerNeedsPrepare) {
			player.prepare(rendererBuilder);
			playerNeedsPrepare = false;
		}
		player.setPlayWhenReady(playWhenReady);

		// The bar is created lazily and kept across releases; releasePlayer only hides it.
		if (control == null) {
			control = new PlayerControl(getContext(), player, toolKit, listener);
			control.setVisibility(GONE);
			control.setIsFullScreen(false);
			addView(control);
		}
	}

	/**
	 * Requires setData to have supplied a player, since player is dereferenced without a check. It
	 * stops and hides the bar, clears the timer, and shows the thumbnail and overlay again.
	 */
	public void releasePlayer() {
		Log.d("Photo.Debug.ExoFeed", "FeedVideoView.releasePlayer() Media ID: " + mediaID );
		if (control != null) {
			control.pause();
			control.setTimer(0, 0);
			control.setVisibility(GONE);
		}

		player.removeListener(this);
		if (eventLogger != null) {
			player.removeListener(eventLogger);
			eventLogger.endSession();
			eventLogger = null;
		}

		thumbImage.setVisibility(VISIBLE);
		videoOverlay.setVisibility(VISIBLE);
		playerNeedsPrepare = true;

		// getRendererBuilder makes a fresh allocator on every play.
		allocator = null;
	}

	/**
	 * Types 3 and 5 get the MP4 extractor, 4 gets MP3, and any other value throws
	 * IllegalStateException. Each call stores a new allocator in the field.
	 */
	private ExoVideoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(getContext(), contentUri.toString());
		ExtractorRendererBuilder builder = null;
		switch (contentType) {
			case 3:
			case 5:
				allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
				Log.d(".Photo.Debug.Exo", contentUri.toString() + " Typed Mp4");
				builder = new ExtractorRendererBuilder(getContext(), userAgent, contentUri,
						new Mp4Extractor(), contentType, allocator);
				break;
			case 4:
				allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
				builder = new ExtractorRendererBuilder(getContext(), userAgent, contentUri,
						new Mp3Extractor(), contentType, allocator);
				break;
			default:
				throw new IllegalStateException("Unsupported type: " + contentType);
		}
		return builder;
	}

	/**
	 * This is part of the Listener interface that checks the state of the player
	 */
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {

		// Callbacks before the first play, when control is still null, are ignored.
		if (player == null || control == null)
			return;

		String text = "playWhenReady=" + playWhenReady + ", playbackState=";
		switch (playbackState) {
			case ExoPlayer.STATE_BUFFERING:
				text += "buffering";
				// Example: duration 60000 ms at 50 % buffered gives a buffered edge of 30000. Once
				// the position reaches 28000, within 2 s of that edge, and play was requested,
				// playback pauses with a spinner.
				float buffer = player.getBufferedPercentage() / 100F;
				if (player.getDuration() > 0
						&& (long) (player.getDuration() * buffer) - 2000L <= player.getCurrentPosition()
						&& playWhenReady) {
					pauseForBuffer = true;
					control.pauseForBuffer();
				}
				break;
			// Shows the thumbnail and overlay again, stops, and rewinds to 0 so the next tap
			// starts over.
			case ExoPlayer.STATE_ENDED:
				text += "ended";
				control.setVisibility(GONE);
				videoOverlay.setVisibility(VISIBLE);
				thumbImage.setVisibility(VISIBLE);
				player.setPlayWhenReady(false);
				player.seekTo(0);
				break;
			case ExoPlayer.STATE_IDLE:
				text += "idle";
				break;
			case ExoPlayer.STATE_PREPARING:
				text += "preparing";
				break;
			case ExoPlayer.STATE_READY:
				control.setBufferBar(player.getBufferedPercentage());
				control.setDuration(player.getDuration());
				// control.pauseForBuffer sets playWhenReady to false, so the ready that follows a
				// stall arrives with false; only then does the flag trigger a resume.
				if (!playWhenReady && pauseForBuffer) {
					pauseForBuffer = false;
					if (null != control)
						control.startForBuffer();
				}
				text += "ready";
				break;
			default:
				text += "unknown";
				break;
		}

		Log.d(".Photo.Debug.Exo", text + " Media ID: " + mediaID);
	}

	@Override
	public void onError(Exception e) {
		Log.d("Photo.Debug.ExoFeed", "onError: " + e.getMessage());
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotateDegress, float pixelWidthHeightRatio) {
		if (textureView != null) {
			// Display ratio is width × pixel ratio ÷ height, or 1 when height is 0. For example,
			// 1920×1080 with square pixels gives about 1.78.
			textureView.setVideoWidthHeightRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height, unappliedRotateDegress);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Kept for the overlay tap, which passes it to the player.
		this.surfaceTexture = surfaceTexture;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		if (null != player) {
		}

		// Returning true lets the texture view release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Given to the control bar; a full-screen request opens a new VideoDialogV2 on the same URI.
	 */
	private ExoPlayerControl.controlListener listener = new ExoPlayerControl.controlListener()
	{
		@Override
		public void fullScreen(boolean startFullScreen) {
			VideoDialogV2 fullDialog = new VideoDialogV2(toolKit);
			if (startFullScreen) {
				fullDialog.show(contentUri);
			}
			else {
				fullDialog.dismiss();
			}
		}

		@Override
		public void exitFullScreen()
		{
		}
	};

	private OnClickListener TEXTURE_CLICK = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps on the video toggle the bar only during playback, that is, when the overlay is
			// hidden and the bar exists.
			if (videoOverlay.getVisibility() == VISIBLE || null == control)
			{
				return;
			}
			else if (control.getVisibility() == VISIBLE) {
				// Hidden with INVISIBLE here, while release and the ended state use GONE.
				control.setVisibility(INVISIBLE);
			}
			else {
				control.setVisibility(VISIBLE);
			}
		}
	};
}
