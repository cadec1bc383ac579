/*
 * Drives a camera screen that takes photos or records video parts into an upload session, then
 * either hands video to a publish screen or starts a background upload and closes. onCreate builds
 * the whole view tree in code and registers a new session with UploadService. onResume opens the
 * camera in the background through CREATE_CAMERA, which then adds the preview on the UI thread.
 * onPause tears the camera down through releaseCamera. CameraPreview reports back through the
 * listener methods, which update the media count, the recording timer and the focus frame. The
 * inherited mCamera, cameraPreview and layout fields are shared by all these runnables and
 * listeners.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.IO.File.PhotoDirectoryManager;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AbstractCaptureActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CameraPreview;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CaptureOptionsView;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.google.ads.conversiontracking.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookCaptureActivity extends AbstractCaptureActivity implements CameraPreview.CameraListener {
	/**
	 * A new timer is created for each recording in onStartRecording and cancelled in
	 * onStopRecording.
	 */
	private CountDownTimer timer;
	/**
	 * Remaining recording time in milliseconds, starting at the progress bar's maximum of 30000.
	 * Ticks store what is left, so a later recording counts down from there. For example, stopping
	 * after 10 s leaves about 20000, and the next timer starts from 20000. It is reset to 30000
	 * only when a timer runs out.
	 */
	private long currentTime = 30000;
	/**
	 * Set when a still capture starts and cleared in onPictureTaken, so extra taps during a
	 * capture are ignored.
	 */
	final AtomicBoolean capturingImage = new AtomicBoolean(false);

	/*=============================
	/*
	/*      CONTROLLERS
	/* 
	/============================*/

	/**
	 * Initializes the camera component
	 */
	private Runnable CREATE_CAMERA = new Runnable() {
		@Override
		public void run() {
			// Prepare Camera
			try {
				// Camera.open throws when the camera is busy or missing; the exception is only
				// logged and leaves mCamera null for the check below.
				mCamera = Camera.open(currentCameraID);
			}
			catch (Exception e) {
				Log.d(".Photo.Debug.CAMERA", "Unable to open Camera");
			}

			// Initialize Camera Preview view
			if (mCamera != null) {
				// This runnable is started through Run.now, so all view work is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cameraPreview = new CameraPreview(toolKit.context, mCamera, mRecorder, uploadSession, currentCameraID, FacebookCaptureActivity.this);
						cameraPreview.setCamera(mCamera);
						cameraPreview.setVisibility(View.VISIBLE);
						rlMain.addView(cameraPreview);
						// Capture clicks are wired only once a preview exists, so CAPTURE_CLICK
						// always has a cameraPreview from this path.
						flCapture.setOnClickListener(CAPTURE_CLICK);

						initPortraitLayout(toolKit.dim);
					}
				});
			}
			else {
				// With no camera the screen closes through onBackPressed, which reports
				// RESULT_CANCELED.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				});
			}
		}
	};

	/** Switches the Camera Component if multi-camera device */
	private Runnable SWITCH_CAMERA = new Runnable() {
		@Override
		public void run() {
			// The current camera must be released before another one can be opened.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}

			//switch camera
			if (currentCameraID == 0) {
				// Toggles between camera ids 0 and 1; any id other than 0 becomes 0.
				currentCameraID = 1;
			}
			else {
				currentCameraID = 0;
			}
			
			try {
				mCamera = Camera.open(currentCameraID);
			}
			catch (Exception e) {
				Log.d(".Photo.Debug.CAMERA", "Cannot open camera on switch camera");
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rebinds the existing preview surface to the new camera instead of building a
					// new preview. Errors are logged, and preview still starts if a camera was
					// opened.
					try {
						cameraPreview.setCamera(mCamera);
						cameraPreview.setCameraDisplayOrientation();
						mCamera.setPreviewDisplay(cameraPreview.getSurfaceHolder());
					}
					catch (Exception e) {
						Log.printStackTrace(e);
					}
					
					if (mCamera != null) {
						mCamera.startPreview();
					}
				}
			});
		}
	};

	/*=============================
	/*
	/*		    EVENT LISTENERS
	/* 
	/============================*/
	/** Performs either capture or video recording depending on current mode */
	private View.OnClickListener CAPTURE_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CURRENT_MODE == IMAGE_MODE) {
				// compareAndSet lets only the first tap start a capture until onPictureTaken
				// clears the flag.
				if(capturingImage.compareAndSet(false, true)){
					cameraPreview.capture();
				}
			}
			else {
				// In video mode each tap is handed to record, and cameraPreview keeps the recorded
				// parts counted by getNumVideos.
				cameraPreview.record();
			}
		}
	};

	/** Click on NEXT button */
	private View.OnClickListener NEXT_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();

			// Three paths. More than one part is stitched in the background and continues in
			// onVideoStitchCompleted. Exactly one part goes straight to the publish screen. No
			// parts means the captured images are uploaded. If finalizeVideo throws, the code
			// falls through to the upload path.
			if (cameraPreview.getNumVideos() > 1) {
				startLoad(); // Initialize Loading Animation
				try {
					Run.now(cameraPreview.finalizeVideo);
					return;
				}
				catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
			else if (cameraPreview.getNumVideos() == 1) {

				uploadSession.addUpload(
						cameraPreview.getVideoFiles().get(0),
						null,
						MediaType.VIDEO_MP4
				);
				// The next screen receives only the session's TIME_STAMP as its key.
				bundle.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);

				startWithAnimation(
						PublishSinglePublishActivity.class,
						bundle,
						R.anim.common_signin_button_text,
						R.anim.common_google_play_services_unsupported_title
				);
				return;
			}

			startLoad();

			// Starts the session before launching UploadService with the same TIME_STAMP.
			uploadSession.start();

			final Intent uploadIntent = new Intent(toolKit.context, UploadService.class);
			uploadIntent.putExtra("tag_upload_session_id", uploadSession.TIME_STAMP);
			startService(uploadIntent);

			Run.now(new Runnable() {
				@Override
				public void run() {

					// Polls every 100 ms off the UI thread until the service reports the session
					// handled or the thread is interrupted. Only then does it stop the loader and
					// finish with the upload intent as result data.
					while (!Thread.currentThread().isInterrupted() && !UploadService.isSessionHandled(uploadSession.TIME_STAMP)) {
						Run.sleep(100);
					}

					Run.ui(new Runnable() {
						@Override
						public void run() {
							stopLoad();
							
							setResult(10000001, uploadIntent);
							finish();
						}
					});

				}
			});
		}
	};

	/** Switches capture directive between capture and video recording */
	private View.OnClickListener SWITCH_MODE = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Video state is released before leaving video mode so recorded parts do not carry
			// into image mode.
			if (CURRENT_MODE == VIDEO_MODE) {
				cameraPreview.releaseVideo();
			}
			switchMode();
		}
	};

	/** Switches to other available camera */
	private View.OnClickListener SWITCH_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switching is blocked while recording and on single-camera devices;
			// hasMultipleCameras is set by checkCameraHardware during onCreate.
			if (!isRecording && hasMultipleCameras) {
				// Switch camera in background
				Run.now(SWITCH_CAMERA);
			}
		}
	};

	/** Clears all media associated with session */
	private View.OnClickListener CANCEL_CLICK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets the counters and hides the media options. It also clears the session's
			// uploads and any recorded video parts, so the next NEXT starts from nothing.
			hasMedia = false;
			mediaCount = 0;

			showMediaOptions(false);

			tvMediaCount.setText("");
			uploadSession.removeAllUploads();
			cameraPreview.removeFileParts(); // Video only
		}
	};

	private PhotoDirectoryManager.ActionListener DIRECTORY_LISTENER = new PhotoDirectoryManager.ActionListener() {
		@Override
		public void onActionPerformed(PhotoDirectoryManager.Action action, Object data) {
			// Only INITIALIZED is handled. The newest media is looked up on the calling thread and
			// the thumbnail is set on the UI thread. If the lookup yields no file, the exception
			// is caught and the thumbnail falls back to white.
			switch (action) {
				case INITIALIZED:
					// Setup image for LibraryIcon as last taken media
					final MediaFileV2 mediaFileV2 = PhotoDirectoryManager.newestMedia(toolKit.context, false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								imgLibrary.setData(mediaFileV2.FILE_PATH);
							}
							catch (Exception e) {
								imgLibrary.setBackgroundColor(Color.WHITE);
							}
						}
					});
					break;
			}
		}
	};

	// TODO: Add listeners for left and right icons
	/** Show additional available modes */
	private View.OnClickListener OPTIONS_CLICK = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AnimationUtils.loadAnimation(toolKit.context, R.anim.common_google_play_services_invalid_account_text);
		}
	};

	/** Controls what actions will occur when additional options selected */
	private CaptureOptionsView.onOptionsSelectedListener OPTIONS_LISTENER = new CaptureOptionsView.onOptionsSelectedListener() {
	};


	/*=============================
	/*
	/*		    LIFECYCLE
	/* 
	/============================*/

	@Override
	protected void onPause() {
		// Hides the preview and releases video before the camera, so the camera is freed while the
		// screen is not visible.
		super.onPause();
		Log.d(".Photo.Debug.CAMERA", "OnPause");
		if (cameraPreview != null) {
			cameraPreview.setVisibility(View.GONE);
			cameraPreview.releaseVideo();
		}
		releaseCamera();
	}

	/**
	 * Executed when user returns to this screen after pausing
	 */
	@Override public void onResume() {
		super.onResume();

		// Create and start Camera Preview if the camera is not open
		// TODO: Check Recorder
		if (mCamera == null) {
			// releaseCamera nulls mCamera on pause, so each resume opens the camera and builds a
			// new preview again.
			Run.now(CREATE_CAMERA);
		}

		Log.d(".Photo.Debug.CAMERA", "OnResume");

		// Refreshes the library thumbnail on every resume through DIRECTORY_LISTENER.
		PhotoDirectoryManager.init(toolKit.context, DIRECTORY_LISTENER, PhotoDirectoryManager.INVALID_DIRECTORIES);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prevent screen from dimming
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Each activity instance gets its own session. It is added to UploadService's shared
		// session list so the service and later screens can find it by TIME_STAMP.
		this.uploadSession = new UploadSession(StaticData.userID(), StaticData.eventID(), StaticData.oauthToken(), toolKit);

		UploadService.uploadSessions().addSession(uploadSession);

		rlMain = new RelativeLayout(toolKit.context);
		rlMain.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// rlMain is the root for this screen; the camera preview and focus frame are added to it
		// later.
		toolKit.contentView.getContentView().addView(rlMain);

		/* ===================================
		 *
		 *            CHECK HARDWARE
		 *
		 *====================================*/
		if (!checkCameraHardware()) {
			// A missing camera is only logged here; CREATE_CAMERA backs out later if opening
			// fails.
			Log.d(".Photo.Debug.CAMERA", "NO Camera on Device!");
		}

		/*===================================
		 * 
		 * 			INITIALIZE TOP MENU
		 * 
		 *===================================*/
		rlTop = new RelativeLayout(toolKit.context);
		rlTop.setId(104);
		rlTop.setBackgroundColor(Color.parseColor("#33000000"));

		/*===================================
		 * 
		 * 			INITIALIZE BOTTOM MENU
		 * 
		 *===================================*/
		rlBottom = new RelativeLayout(toolKit.context);
		rlBottom.setId(107);
		rlBottom.setBackgroundColor(Color.parseColor("#33000000"));

		/*===================================
		 *
		 * 		        INITIALIZE FLASH CONTROL
		 *
		 *===================================*/
		llFlash = new LinearLayout(toolKit.context);
		llFlash.setOrientation(LinearLayout.HORIZONTAL);
		llFlash.setGravity(Gravity.CENTER);
		// Remove to hide top bar
		rlTop.addView(llFlash);
		// Auto
		autoFlash = new Icon(toolKit.context, R.string.ic_auto_flash_32, -1);
		// All three flash icons share the inherited FLASH_CLICK handler.
		autoFlash.setOnClickListener(FLASH_CLICK);
		llFlash.addView(autoFlash);
		// On
		flash = new Icon(toolKit.context, R.string.ic_flash_32, -1);
		flash.setOnClickListener(FLASH_CLICK);
		llFlash.addView(flash);
		// Off
		noFlash = new Icon(toolKit.context, R.string.ic_no_flash_32, -1);
		noFlash.setOnClickListener(FLASH_CLICK);
		llFlash.addView(noFlash);

		// Switch Camera
		switchCamera = new Icon(toolKit.context, R.string.ic_switch, -1);
		switchCamera.setOnClickListener(SWITCH_CLICK);
		rlTop.addView(switchCamera);

		/*===================================
		 * 
		 * 			INITIALIZE LIBRARY ACCESS
		 * 
		 *===================================*/
		llLibrary = new LinearLayout(toolKit.context);
		llLibrary.setOrientation(LinearLayout.VERTICAL);
		llLibrary.setGravity(Gravity.CENTER);

		// Remove to hide
		rlBottom.addView(llLibrary);

		imgLibrary = new SimpleSquareAsyncImageView(toolKit);
		imgLibrary.setScaleType(ImageView.ScaleType.CENTER_CROP);

		tvLibrary = new TextView(toolKit.context);
		tvLibrary.setGravity(Gravity.CENTER);
		tvLibrary.setTextColor(Color.WHITE);
		tvLibrary.setTypeface(Font.LIGHT.get(toolKit.context));
		tvLibrary.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
		llLibrary.addView(tvLibrary);

		// The library area is built but starts invisible.
		llLibrary.setVisibility(View.INVISIBLE);
		
		/*===================================
		 * 
		 * 			INITIALIZE CAPTURE
		 * 
		 *===================================*/
		flCapture = new FrameLayout(toolKit.context);
		// The capture button gets its click listener only in CREATE_CAMERA, after the preview
		// exists.
		flCapture.setBackground(toolKit.resources.getDrawable(R.drawable.ic_capture_bot));
		rlBottom.addView(flCapture);

		captureIcon = new Icon(toolKit.context, R.string.ic_capture_32, Color.parseColor("#FF68D8B2"));
		flCapture.addView(captureIcon);

		/*===================================
		 * 
		 * 			INITIALIZE MODE ICON
		 * 
		 *===================================*/
		llMode = new LinearLayout(toolKit.context);
		llMode.setOrientation(LinearLayout.VERTICAL);
		llMode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// TODO: Remove to hide
		rlBottom.addView(llMode);

		modeIcon = new Icon(toolKit.context, R.string.ic_video_32, -1);
		llMode.addView(modeIcon);

		// The mode icon is created but kept hidden, and no mode-switch listener is attached here.
		modeIcon.setVisibility(View.GONE);

		// TODO: Set tv Mode to hidden
		tvMode = new TextView(toolKit.context);
		tvMode.setGravity(Gravity.TOP | Gravity.LEFT);
		tvMode.setTextColor(Color.WHITE);
		tvMode.setTypeface(Font.LIGHT.get(toolKit.context));
		tvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
		tvMode.setIncludeFontPadding(false);
		tvMode.setPadding(0, 0, 0, 0);
		llMode.addView(tvMode);
		
		/*===================================
		 * 
		 * 			INITIALIZE CANCEL
		 * 
		 *===================================*/
		flCancel = new FrameLayout(toolKit.context);
		flCancel.setOnClickListener(CANCEL_CLICK);
		rlBottom.addView(flCancel);

		cancelIcon = new Icon(toolKit.context, R.string.ic_cancel_32, Color.WHITE);
		flCancel.addView(cancelIcon);

		tvCancel = new TextView(toolKit.context);
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setTypeface(Font.LIGHT.get(toolKit.context));
		tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
		tvCancel.setTextColor(Color.WHITE);
		tvCancel.setText(R.string.button_cancel);
		flCancel.addView(tvCancel);

		/*===================================
		 * 
		 * 			INITIALIZE NEXT
		 * 
		 *===================================*/
		rlNext = new RelativeLayout(toolKit.context);
		// NEXT decides between publishing video and uploading images, as traced in NEXT_CLICK.
		rlNext.setOnClickListener(NEXT_CLICK);

		// TODO: Remove to hide
		rlBottom.addView(rlNext);

		nextIcon = new Icon(toolKit.context, R.string.ic_next_32, Color.WHITE);
		nextIcon.setId(103);
		rlNext.addView(nextIcon);

		tvNext = new TextView(toolKit.context);
		tvNext.setGravity(Gravity.CENTER);
		tvNext.setTypeface(Font.LIGHT.get(toolKit.context));
		tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
		tvNext.setTextColor(Color.WHITE);
		tvNext.setText(R.string.button_next);
		rlNext.addView(tvNext);

		tvMediaCount = new TextView(toolKit.context);
		tvMediaCount.setGravity(Gravity.CENTER);
		tvMediaCount.setTypeface(Font.REGULAR.get(toolKit.context));
		tvMediaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(30));
		tvMediaCount.setTextColor(Color.WHITE);
		rlNext.addView(tvMediaCount);

		/* ===================================
		 *
		 *           CAMERA FOCUS FRAME
		 *
		 *===================================*/

		focusFrame = new ImageView(toolKit.context);
		focusFrame.setImageResource(R.drawable.ic_focus_32);
		focusFrame.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Video
		flVideoTimer = new LinearLayout(toolKit.context);
		// The timer bar stays hidden until recording. Progress starts full at the 30000 ms maximum
		// and is drained by the timer's onTick.
		flVideoTimer.setVisibility(View.GONE);

		progressBar = new ProgressBar(toolKit.context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(toolKit.resources.getDrawable(R.drawable.timerbar));
		// Maximum video length in milliseconds

		progressBar.setMax(30000);
		progressBar.setProgress(30000);
		progressBar.setIndeterminate(false);
		flVideoTimer.addView(progressBar);
		tvVideoProgress = new TextView(toolKit.context);
		flShutter = new FrameLayout(toolKit.context);

	}

	/** Checks for available cameras */
	@Override protected boolean checkCameraHardware() {
		// Returns true when the device reports a camera. hasMultipleCameras is only ever set to
		// true here, never reset.
		if (toolKit.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			if (Camera.getNumberOfCameras() > 1) {
				hasMultipleCameras = true;
			}
			return true;
		}
		else {
			// no camera on this device
			return false;
		}
	}

	/*=============================
	/*
	/*    CAMERA PREVIEW CALLBACKS
	/* 
	/========================*/

	@Override public void onPreviewReady() {
		// Hide black background while previewing?
	}

	@Override public void onSettingsReady() {
		// Prevent invalid or unsupported settings to be used
	}

	@Override public void onZoomed(float zoomRatio) {
	}

	@Override
	public void onPictureTaken(File outFile) {
		Log.d(".Photo.Debug.CAMERA", "Image Path: " + outFile.getAbsolutePath());

		hasMedia = true;

		// The media options are shown once, on the first photo; for example, the third photo just
		// sets the count text to "3". The same file is passed as both arguments of addUpload.
		mediaCount++;
		if (mediaCount == 1) {
			showMediaOptions(true);
		}
		tvMediaCount.setText(mediaCount + "");
		uploadSession.addUpload(outFile, outFile, MediaType.IMAGE_JPG_2);

		// Clearing the flag last allows the next capture tap.
		capturingImage.set(false);
	}

	@Override public void onStartPreviewFailed() {
		// Display alert we cannot launch or preview camera
	}

	@Override public void onStartRecording() {
		isRecording = true;

		// Orientation stays locked for the whole recording and is unlocked in onStopRecording.
		lockOrientation();

		captureIcon.setTextColor(Color.parseColor("#FFFF1919"));
		recordingUIChange();

		// Ticks every 200 ms from the remaining time, not from the full 30000, so separate parts
		// share one time budget.
		timer = new CountDownTimer(currentTime, 200) {

			@Override public void onTick(long millisUntilFinished) {
				// For example, 4 s into a fresh recording this stores about 26000, and the bar
				// shows 26000 of 30000.
				currentTime = millisUntilFinished;
				int barVal = (int) currentTime;
				progressBar.setProgress(barVal);

			}

			@Override
			public void onFinish() {
				Log.d(".Photo.Debug.CAMERA", "OnFinish Timer");
				// Only a timer that runs to the end restores the full budget.
				currentTime = 30000;
			}
		};
		timer.start();
	}

	@Override
	public void onStopRecording(File outFile) {
		isRecording = false;

		unlockOrientation();

		captureIcon.setTextColor(Color.parseColor("#FF68D8B2"));

		hasMedia = true;
		showMediaOptions(true);

		recordingUIChange();

		// A recording sets the count to 1 regardless of how many parts exist.
		mediaCount = 1;
		tvMediaCount.setText(mediaCount + "");

		timer.cancel();

	}

	@Override
	public void onSwipeLeft() {
		Log.d(".Photo.Debug.CAMERA", "onSwipeLeft");
	}

	@Override
	public void onFocus(float x, float y) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				toolKit.size(75),
				toolKit.size(75)
		);
		// Centers the 75-unit frame on the touch point by subtracting about half its size; for
		// example, at 1:1 scale a touch at x=500 gives a left margin of 463.
		rlParams.leftMargin = (int) x - toolKit.size(37);
		rlParams.topMargin = (int) y - toolKit.size(37);

		focusFrame.setLayoutParams(rlParams);

		try {
			// addView throws IllegalStateException when the frame is already attached from an
			// earlier focus. That exception is ignored, so the frame just moves to the new layout
			// params.
			rlMain.addView(focusFrame);
		}
		catch (IllegalStateException e) { }
	}

	@Override public void onFocusCompleted() {
		rlMain.removeView(focusFrame);
	}

	@Override
	public void onVideoStitchCompleted(final boolean isSuccess) {
		// View changes are posted to the UI thread. On success the publish screen opens; on
		// failure a toast is shown and the screen stays.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopLoad();
				if (isSuccess) {
					Bundle bundle = new Bundle();
					bundle.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);

					startWithAnimation(
							PublishSinglePublishActivity.class,
							bundle,
							R.anim.common_signin_button_text,
							R.anim.common_google_play_services_unsupported_title
					);
				}
				else {
					Util.shortToast(toolKit.context, "Unable to create video.");
				}
			}
		});
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the layout for the new orientation; any other orientation value is ignored.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Portrait");

			initPortraitLayout(toolKit.dim);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Landscape");

			initLandscapeLayout(toolKit.dim);
		}
	}

	/*=============================
	/*
	/*		  CLEANUP
	/* 
	/============================*/

	private void releaseCamera() {
		// Video is released before the camera. The preview's surface callback is removed and
		// cameraPreview is nulled only when a camera was open, so CREATE_CAMERA builds a fresh
		// preview on resume.
		if (mRecorder != null && cameraPreview != null) {
			cameraPreview.releaseVideo();
		}

		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;

			if (cameraPreview != null) {
				cameraPreview.getSurfaceHolder().removeCallback(cameraPreview);
				cameraPreview = null;
			}
		}
	}

	@Override public void onBackPressed() {
		// The caller receives RESULT_CANCELED on back, unlike the upload path in NEXT_CLICK.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
