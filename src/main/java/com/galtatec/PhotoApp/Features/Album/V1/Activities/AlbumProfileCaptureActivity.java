/*
 * Runs a full-screen camera that takes one still photo for a profile picture and hands its file
 * path back to the caller. onCreate builds the overlay controls in code. onResume opens the camera
 * through CREATE_CAMERA and adds a CameraPreview, whose callbacks (onPreviewReady, onPictureTaken,
 * onFocus and others) drive the UI. onPause releases both, so the next resume rebuilds them. The
 * shared fields mediaCount, takenFile and capturingImage hold the single shot: a capture fills
 * them, Cancel clears them and deletes the file, and Next returns the path with result code 20001.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CameraPreview;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumProfileCaptureActivity extends AbstractCaptureActivity implements CameraPreview.CameraListener {

    /**
     * Set when a capture starts and cleared in onPictureTaken, so taps that arrive while a picture
     * is being taken start no second capture.
     */
    final AtomicBoolean capturingImage = new AtomicBoolean(false);

    /**
     * Opens the camera for currentCameraID and, on success, builds a one-shot CameraPreview inside
     * rlMain. Only then does it wire the capture button, so taps before the camera exists do
     * nothing. View work goes through runOnUiThread, which also works if Run.now calls this on the
     * UI thread. If opening throws, mCamera stays null and the activity backs out through
     * onBackPressed, returning RESULT_CANCELED.
     */
    private Runnable CREATE_CAMERA = new Runnable() {
        @Override
        public void run() {
            // Capture stays off until onPreviewReady reports that the preview is running.
            canCapture = false;
            try {
                mCamera = Camera.open(currentCameraID);
            } catch(Exception e) {
                Log.d(".Photo.Debug.CAMERA", "Unable to open Camera");
            }
            if(mCamera != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraPreview = new CameraPreview(toolKit.context, mCamera, mRecorder, uploadSession, currentCameraID, AlbumProfileCaptureActivity.this);
                        cameraPreview.setCamera(mCamera);
                        cameraPreview.setVisibility(View.VISIBLE);
                        cameraPreview.setOneShot(true);
                        rlMain.addView(cameraPreview);
                        flCapture.setOnClickListener(CAPTURE_CLICK);
                        initPortraitLayout(toolKit.dim);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }

        }
    };

    /**
     * Toggles between camera 0 and camera 1: id 0 becomes 1, and any other id becomes 0. The
     * current camera is stopped and released before the other one is opened. The existing
     * CameraPreview is reused with the new id rather than rebuilt.
     */
    private Runnable SWITCH_CAMERA = new Runnable() {
        @Override
        public void run() {
            canCapture = false;
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            if(currentCameraID == 0) {
                currentCameraID = 1;
                cameraPreview.setCameraId(currentCameraID);
            } else {
                currentCameraID = 0;
                cameraPreview.setCameraId(currentCameraID);
            }
            try {
                mCamera = Camera.open(currentCameraID);
            } catch(Exception e) {
                Log.d(".Photo.Debug.CAMERA", "Cannot open camera on switch camera");
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebinding, reorienting and attaching the surface are tried together. A
                    // failure, such as an IOException from setPreviewDisplay, is only logged. The
                    // preview then starts, and capture is re-enabled, only if a camera was
                    // actually opened.
                    try {
                        cameraPreview.setCamera(mCamera);
                        cameraPreview.setCameraDisplayOrientation();
                        mCamera.setPreviewDisplay(cameraPreview.getSurfaceHolder());
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    if(mCamera != null) {
                        mCamera.startPreview();
                        canCapture = true;
                    }

                }
            });



        }
    };

    private File takenFile;

    private View.OnClickListener CAPTURE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mediaCount is set to 1 by onPictureTaken and reset to 0 by Cancel, so the button
            // stays inert while a photo is held.
            if(mediaCount == 1) {
                // Only allow 1 picture
                return;
            }

            if(CURRENT_MODE == IMAGE_MODE) {
                // compareAndSet lets only the first tap through until onPictureTaken resets the
                // flag. Each accepted tap flashes the black flShutter overlay, which the delayed
                // task hides again.
                if(capturingImage.compareAndSet(false,true)) {
                    flShutter.setVisibility(View.VISIBLE);
                    Run.uiLater(new Runnable() {
                        @Override
                        public void run() {
                            flShutter.setVisibility(View.GONE);
                        }
                    }, 100);
                    cameraPreview.capture();
                }
            }
        }
    };

    /**
     * Returns the captured photo's path under profile_file with result code 20001, which
     * AlbumProfileSelectImageActivity answers by opening the crop screen. takenFile is set only in
     * onPictureTaken, so this relies on a picture having been taken.
     */
    private View.OnClickListener NEXT_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("profile_file", takenFile.getPath());
            setResult(20001, intent);
            finish();
        }
    };

    private View.OnClickListener SWITCH_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while recording, or when checkCameraHardware found no more than one camera.
            if (!isRecording && hasMultipleCameras) {
                Run.now(SWITCH_CAMERA);

            }
        }
    };

    /**
     * Discards the held photo: resets the count, shows the capture button again, deletes the file
     * and restarts the live preview. It does nothing after releaseCamera has dropped cameraPreview
     * during a pause.
     */
    private View.OnClickListener CANCEL_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cameraPreview == null){
                return;
            }
            hasMedia = false;
            mediaCount = 0;
            showMediaOptions(false);
            tvMediaCount.setText("");
            hideCapture(false);
            takenFile.delete();
            cameraPreview.startPreview();
        }
    };

    /**
     * Hides the preview, frees its video resources and releases the camera. releaseCamera nulls
     * mCamera, which is what makes onResume open the camera again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(cameraPreview != null) {
            cameraPreview.setVisibility(View.GONE);
        }
        Log.d(".Photo.Debug.CAMERA", "OnPause");
        if(cameraPreview != null) {
            cameraPreview.releaseVideo();
        }
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCamera is null on the first resume and after every onPause, so the camera is rebuilt
        // each time the screen comes back.
        if(mCamera == null) {
            Run.now(CREATE_CAMERA);
        }
        Log.d(".Photo.Debug.CAMERA", "OnResume");
    }

    /**
     * Builds the whole view tree in code before the first onResume, because CREATE_CAMERA adds the
     * preview to rlMain and wires flCapture, both created here. It also registers a new
     * UploadSession with UploadService, and that session is passed to the CameraPreview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Init UploadSession
        uploadSession = new UploadSession(StaticData.userID(), StaticData.eventID(), StaticData.oauthToken(), toolKit);
        UploadService.uploadSessions().addSession(uploadSession);

        // MAIN RELATIVE LAYOUT
        rlMain = new RelativeLayout(toolKit.context);
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        toolKit.contentView.getContentView().addView(rlMain);

        flShutter = new FrameLayout(toolKit.context);
        flShutter.setVisibility(View.GONE);
        flShutter.setBackgroundColor(Color.BLACK);
        flShutter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        // Check to see if the device has a camera
        if (!checkCameraHardware()) {
            // A missing camera is only logged here. CREATE_CAMERA then fails to open one and
            // leaves through onBackPressed.
            Log.d(".Photo.Debug.CAMERA", "NO Camera on Device!");
        }


        // RL INPUT TOP BAR
        rlTop = new RelativeLayout(toolKit.context);
        rlTop.setId(104);
        rlTop.setBackgroundColor(Color.parseColor("#33000000"));

        // RL INPUT BOTTOM BAR
        rlBottom = new RelativeLayout(toolKit.context);
        rlBottom.setId(107);
        rlBottom.setBackgroundColor(Color.parseColor("#33000000"));

        // LAYOUT FLASH
        llFlash = new LinearLayout(toolKit.context);
        llFlash.setOrientation(LinearLayout.HORIZONTAL);
        llFlash.setGravity(Gravity.CENTER);
        rlTop.addView(llFlash);

        autoFlash = new Icon(toolKit.context, 2131165424, -1);
        autoFlash.setOnClickListener(FLASH_CLICK);
        llFlash.addView(autoFlash);

        flash = new Icon(toolKit.context, 2131165426, -1);
        flash.setOnClickListener(FLASH_CLICK);
        llFlash.addView(flash);

        noFlash = new Icon(toolKit.context, 2131165425, -1);
        noFlash.setOnClickListener(FLASH_CLICK);
        llFlash.addView(noFlash);

        // ICON SWITCH CAMERA
        switchCamera = new Icon(toolKit.context, 2131165385, -1);
        switchCamera.setOnClickListener(SWITCH_CLICK);
        rlTop.addView(switchCamera);

        // LAYOUT LIBRARY
        llLibrary = new LinearLayout(toolKit.context);
        llLibrary.setOrientation(LinearLayout.VERTICAL);
        llLibrary.setGravity(Gravity.CENTER);

        imgLibrary = new SimpleSquareAsyncImageView(toolKit);
        imgLibrary.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        llLibrary.addView(imgLibrary);

        tvLibrary = new TextView(toolKit.context);
        tvLibrary.setGravity(Gravity.CENTER);
        tvLibrary.setTextColor(Color.WHITE);
        tvLibrary.setTypeface(Font.LIGHT.get(toolKit.context));
        tvLibrary.setText(2131165567);
        tvLibrary.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
        llLibrary.addView(tvLibrary);


        // INPUT CAPTURE
        flCapture = new FrameLayout(toolKit.context);
        // No click listener is set here; CREATE_CAMERA attaches CAPTURE_CLICK once a camera is
        // open.
        flCapture.setBackground(toolKit.resources.getDrawable(2130837647));
        rlBottom.addView(flCapture);

        captureIcon = new Icon(toolKit.context, 2131165381, Color.parseColor("#FF68D8B2"));
        flCapture.addView(captureIcon);

        // LAYOUT VIDEO/PHOTO MODE
        llMode = new LinearLayout(toolKit.context);
        llMode.setOrientation(LinearLayout.VERTICAL);
        llMode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        modeIcon = new Icon(toolKit.context, 2131165382, -1);
        llMode.addView(modeIcon);

        tvMode = new TextView(toolKit.context);
        tvMode.setGravity(Gravity.TOP | Gravity.LEFT);
        tvMode.setTextColor(Color.WHITE);
        tvMode.setTypeface(Font.LIGHT.get(toolKit.context));
        tvMode.setText(2131165637);
        tvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        tvMode.setIncludeFontPadding(false);
        tvMode.setPadding(0,0,0,0);
        llMode.addView(tvMode);

        // INPUT CANCEL
        flCancel = new FrameLayout(toolKit.context);
        flCancel.setOnClickListener(CANCEL_CLICK);
        rlBottom.addView(flCancel);

        cancelIcon = new Icon(toolKit.context, 2131165384, -1);
        flCancel.addView(cancelIcon);

        tvCancel = new TextView(toolKit.context);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setTypeface(Font.LIGHT.get(toolKit.context));
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        tvCancel.setTextColor(Color.WHITE);
        tvCancel.setText(2131165274);
        flCancel.addView(tvCancel);

        /// INPUT NEXT
        rlNext = new RelativeLayout(toolKit.context);
        rlNext.setOnClickListener(NEXT_CLICK);
        rlBottom.addView(rlNext);

        nextIcon = new Icon(toolKit.context, 2131165386, Color.parseColor("#FFE3A733"));
        nextIcon.setId(103);
        rlNext.addView(nextIcon);

        tvNext = new TextView(toolKit.context);
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setTypeface(Font.LIGHT.get(toolKit.context));
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        tvNext.setTextColor(Color.parseColor("#FFE3A733"));
        tvNext.setText(2131165275);
        rlNext.addView(tvNext);

        tvMediaCount = new TextView(toolKit.context);
        tvMediaCount.setGravity(Gravity.CENTER);
        tvMediaCount.setTypeface(Font.REGULAR.get(toolKit.context));
        tvMediaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(30));
        tvMediaCount.setTextColor(Color.WHITE);
        rlNext.addView(tvMediaCount);

        // FOCUS INDICATOR
        focusFrame = new ImageView(toolKit.context);
        focusFrame.setImageResource(2130837632);
        focusFrame.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // VIDEO PROGRESS BAR
        flVideoTimer = new LinearLayout(toolKit.context);
        flVideoTimer.setId(1044);
        flVideoTimer.setVisibility(View.GONE);
        tvVideoProgress = new TextView(toolKit.context);
        tvVideoProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(23));
        tvVideoProgress.setTextColor(Color.parseColor("#FF68D8B2"));
        tvVideoProgress.setGravity(Gravity.CENTER);
        tvVideoProgress.setVisibility(View.GONE);
        progressBar = new ProgressBar(toolKit.context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(toolKit.resources.getDrawable(2130837619));
        progressBar.setMax(30000);
        // The bar starts full, with progress equal to its maximum.
        progressBar.setProgress(30000);
        progressBar.setIndeterminate(false);
        flVideoTimer.addView(progressBar);
    }

    @Override
    protected boolean checkCameraHardware() {
        boolean status = true;
        if (toolKit.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            if(Camera.getNumberOfCameras() > 1) {
                hasMultipleCameras = true;
            }
        } else {
            // no camera on this device
            status = false;
        }
        return status;
    }

    /**
     * true hides the capture button once a shot is held; false shows it again on Cancel.
     */
    private void hideCapture(boolean hide) {
        if(hide) {
            flCapture.setVisibility(View.GONE);
            return;
        }
        flCapture.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreviewReady() {
        Log.d(".Photo.Debug.CAMERA", "onPreviewReady()");
        // canCapture is set false whenever the camera is opened or switched, and set true here
        // once the preview runs.
        canCapture = true;
    }

    @Override
    public void onSettingsReady() {
    }

    @Override
    public void onZoomed(float zoomRatio) {
    }

    /**
     * Called from CameraPreview after a capture, and the state changes run on the UI thread
     * because they touch views. It records the single allowed shot and clears capturingImage, so
     * another capture is possible after Cancel. It also hides the capture button while a photo is
     * held.
     */
    @Override
    public void onPictureTaken(final File picture) {
        Log.d(".Photo.Debug.CAMERA", "Image Path: " + picture.getAbsolutePath());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(picture != null) {
                    hasMedia = true;
                    mediaCount = 1;
                    showMediaOptions(true);
                    tvMediaCount.setText("");
                    capturingImage.set(false);
                    takenFile = picture;
                }
                if(mediaCount > 0) {
                    hideCapture(true);
                }
            }
        });
    }

    /**
     * Shows a toast and returns RESULT_CANCELED, so the caller receives no file.
     */
    @Override
    public void onStartPreviewFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolKit.shortToast("Unable to start camera. Please ensure it is not in use by another application");
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onStartRecording() {

    }

    @Override
    public void onStopRecording(final File videoFile) {

    }

    @Override
    public void onSwipeLeft() {

    }

    /**
     * Places a 75-unit focus frame around the touch point by moving its margins back by 37 units,
     * about half its size. If toolKit.size returned its argument, a touch at (200, 300) would give
     * margins of 163 and 263. Adding a view that already has a parent throws
     * IllegalStateException; catching it lets repeated focus taps simply move the frame.
     */
    @Override
    public void onFocus(float x, float y) {
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(toolKit.size(75), toolKit.size(75));
        rlParams.leftMargin = ((int)x)-toolKit.size(37);
        rlParams.topMargin = ((int)y)-toolKit.size(37);
        focusFrame.setLayoutParams(rlParams);
        try {
            rlMain.addView(focusFrame);
        } catch(IllegalStateException e) {
            // Focus frame is already attached
        }
    }

    @Override
    public void onFocusCompleted() {
        // Detaches the frame added in onFocus; the next focus adds it again.
        rlMain.removeView(focusFrame);
    }

    @Override
    public void onVideoStitchCompleted(boolean isSuccessful) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape trigger a relayout; any other orientation value leaves the
        // layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Portrait");
            initPortraitLayout(toolKit.dim);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Landscape");
            initLandscapeLayout(toolKit.dim);
        }
    }

    /**
     * Frees video resources only when a recorder exists, then stops and releases the camera. The
     * preview is unhooked from its surface callbacks and dropped only when a camera was held, so
     * the next CREATE_CAMERA builds a fresh one.
     */
    private void releaseCamera() {
        if(mRecorder != null && cameraPreview != null) {
            cameraPreview.releaseVideo();
        }

        // stop and release camera
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            if (cameraPreview != null) {
                cameraPreview.getSurfaceHolder().removeCallback(cameraPreview);
                cameraPreview = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the default back handling finishes the activity.
        // CREATE_CAMERA also takes this path when no camera opens.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Results from any activity started from here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
