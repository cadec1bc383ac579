/*
 * Runs a single-shot photo capture screen and returns the taken picture's path to its caller.
 * onResume runs CREATE_CAMERA whenever mCamera is null; it opens the camera and then, on the UI
 * thread, builds a CameraPreview that reports back through the CameraListener methods here. A
 * capture tap calls cameraPreview.capture(), and onPictureTaken stores the file, sets mediaCount
 * to 1 and hides the capture button. Next returns the path with result code 20001, while Cancel
 * deletes the file and restarts the preview. onPause releases the camera and drops the preview, so
 * every resume rebuilds both, and mCamera, cameraPreview and canCapture are shared across these
 * steps.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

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

public class AlbumEventCaptureActivity extends AbstractCaptureActivity implements CameraPreview.CameraListener {
    /**
     * Picture delivered by onPictureTaken; NEXT_CLICK reads its path and CANCEL_CLICK deletes it,
     * and it stays null until the first picture arrives.
     */
    private File takenFile;

    /**
     * Guard for one capture in flight: CAPTURE_CLICK sets it with compareAndSet and onPictureTaken
     * clears it, so repeated taps before the picture arrives start no second capture.
     */
    final AtomicBoolean capturingImage = new AtomicBoolean(false);

    // Pre-allocations
    private Runnable CREATE_CAMERA = new Runnable() {
        @Override
        public void run() {
            // Capture stays disabled until onPreviewReady reports the new preview running.
            canCapture = false;
            try {
                // Camera.open throws if the camera is held elsewhere; onResume only runs this
                // while mCamera is null, so a failure leaves it null and takes the else branch.
                mCamera = Camera.open(currentCameraID);
            } catch (Exception e) {
                Log.d(".Photo.Debug.CAMERA", "Unable to open Camera");
            }
            if (mCamera != null) {
                // Views are created and attached inside runOnUiThread because Android views may
                // only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing this activity as the CameraListener routes onPreviewReady,
                        // onPictureTaken, onFocus and the other callbacks below back here.
                        cameraPreview = new CameraPreview(toolKit.context, mCamera, mRecorder, uploadSession, currentCameraID, AlbumEventCaptureActivity.this);
                        cameraPreview.setCamera(mCamera);
                        cameraPreview.setVisibility(View.VISIBLE);
                        cameraPreview.setOneShot(true);

                        rlMain.addView(cameraPreview);

                        // The capture listener is attached only once a preview exists, because
                        // CAPTURE_CLICK calls cameraPreview.capture().
                        flCapture.setOnClickListener(CAPTURE_CLICK);

                        initPortraitLayout(toolKit.dim);
                    }
                });
            } else {
                // Can't use camera
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a camera the screen closes through onBackPressed, which reports
                        // RESULT_CANCELED.
                        onBackPressed();
                    }
                });
            }
        }
    };

    private Runnable SWITCH_CAMERA = new Runnable() {
        @Override
        public void run() {
            // Capture is blocked for the whole switch and re-enabled only after the new camera
            // starts its preview.
            canCapture = false;
            // The current camera must be stopped and released first, since a camera still held by
            // this process cannot be opened again.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            // Toggles between camera IDs 0 and 1: ID 0 becomes 1, and ID 1 or any other ID becomes
            // 0; the preview is told the new ID before the camera is reopened.
            if (currentCameraID == 0) {
                currentCameraID = 1;
                cameraPreview.setCameraId(currentCameraID);
            } else {
                currentCameraID = 0;
                cameraPreview.setCameraId(currentCameraID);
            }

            // If opening fails mCamera stays null, the UI block below logs the exception thrown by
            // setPreviewDisplay, skips startPreview, and canCapture stays false.
            try {
                mCamera = Camera.open(currentCameraID);
            } catch (Exception e) {
                Log.d(".Photo.Debug.CAMERA", "Cannot open camera on switch camera");
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraPreview.setCamera(mCamera);
                        cameraPreview.setCameraDisplayOrientation();
                        // The existing preview surface is reused, so the new camera is bound to
                        // its holder rather than building a new CameraPreview.
                        mCamera.setPreviewDisplay(cameraPreview.getSurfaceHolder());
                    } catch (Exception ignore) {
                        Log.printStackTrace(ignore);
                    }
                    if (mCamera != null) {
                        mCamera.startPreview();

                        canCapture = true;
                    }
                }
            });
        }
    };

    private View.OnClickListener CAPTURE_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A held picture (mediaCount 1) ignores further taps until Cancel resets the count to
            // 0.
            if (mediaCount == 1)
                return;

            // Only IMAGE_MODE captures; taps in any other mode do nothing.
            if (CURRENT_MODE == IMAGE_MODE) {
                if (capturingImage.compareAndSet(false, true)) {
                    // The black flShutter overlay is shown for 100 ms as a shutter flash while the
                    // capture runs.
                    flShutter.setVisibility(View.VISIBLE);
                    Run.uiLater(new Runnable() {
                        @Override
                        public void run() {
                            flShutter.setVisibility(View.GONE);
                        }
                    }, 100);
                    // The result arrives asynchronously in onPictureTaken, which releases
                    // capturingImage.
                    cameraPreview.capture();
                }
            }

        }
    };

    private View.OnClickListener NEXT_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The caller receives the picture path under the "cover_file" extra together with
            // result code 20001, so it has to match that code.
            intent.putExtra("cover_file", takenFile.getPath());
            setResult(20001, intent);
            finish();
        }
    };

    private View.OnClickListener SWITCH_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching is refused while recording or when checkCameraHardware found at most one
            // camera.
            if (!isRecording && hasMultipleCameras) {
                Run.now(SWITCH_CAMERA);
            }
        }
    };

    private View.OnClickListener CANCEL_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cameraPreview is null between onPause and the next CREATE_CAMERA, so Cancel does
            // nothing in that window.
            if (cameraPreview != null) {
                // Returns the screen to its pre-capture state: count cleared, media options hidden
                // and capture button shown again.
                hasMedia = false;
                mediaCount = 0;
                showMediaOptions(false);
                tvMediaCount.setText("");
                hideCapture(false);

                takenFile.delete();

                // The preview is restarted so a new picture can be taken after the discarded one.
                cameraPreview.startPreview();
            }
        }
    };



    @Override
    protected void onPause() {
        super.onPause();

        // Hides and releases the preview before releaseCamera nulls cameraPreview, so the next
        // onResume builds a fresh camera and preview.
        if (cameraPreview != null)
            cameraPreview.setVisibility(View.GONE);

        Log.d(".Photo.Debug.CAMERA", "OnPause");
        if (cameraPreview != null)
            cameraPreview.releaseVideo();

        releaseCamera();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if camera has been opened yet
        if (mCamera == null)
            Run.now(CREATE_CAMERA);

        Log.d(".Photo.Debug.CAMERA", "OnResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup Activity Related Features
        super.onCreate(savedInstanceState);

        // Keeps the screen on and turns it on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The upload session is built from StaticData values, registered with UploadService and
        // then handed to each CameraPreview created here.
        uploadSession = new UploadSession(
                StaticData.userID(),
                StaticData.eventID(),
                StaticData.oauthToken(),
                toolKit
        );
        UploadService.uploadSessions().addSession(uploadSession);

        // Main Views
        rlMain = new RelativeLayout(toolKit.context);
        // -1 is MATCH_PARENT, so the root layout fills the content view in both directions.
        rlMain.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        toolKit.contentView.getContentView().addView(rlMain);

        flShutter = new FrameLayout(toolKit.context);
        flShutter.setVisibility(View.GONE);
        flShutter.setBackgroundColor(Color.BLACK);
        flShutter.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        // Check for camera
        if (!checkCameraHardware()) {
            Log.d(".Photo.Debug.CAMERA", "NO Camera on Device!");
        }

        rlTop = new RelativeLayout(toolKit.context);
        rlTop.setId(104);
        rlTop.setBackgroundColor(Color.parseColor("#33000000"));

        rlBottom = new RelativeLayout(toolKit.context);
        rlBottom.setId(107);
        rlBottom.setBackgroundColor(Color.parseColor("#33000000"));

        // Views for top bar
        llFlash = new LinearLayout(toolKit.context);
        llFlash.setOrientation(LinearLayout.HORIZONTAL);
        llFlash.setGravity(Gravity.CENTER);
        rlTop.addView(llFlash);

        autoFlash = new Icon(toolKit.context, 2131165424, Color.WHITE);
        autoFlash.setOnClickListener(FLASH_CLICK);
        llFlash.addView(autoFlash);

        flash = new Icon(toolKit.context, 2131165426, Color.WHITE);
        flash.setOnClickListener(FLASH_CLICK);
        llFlash.addView(flash);

        noFlash = new Icon(toolKit.context, 2131165425, Color.WHITE);
        noFlash.setOnClickListener(FLASH_CLICK);
        llFlash.addView(noFlash);

        // -1 is the int value of Color.WHITE, the same tint the flash icons use.
        switchCamera = new Icon(toolKit.context, 2131165385, -1);
        switchCamera.setOnClickListener(SWITCH_CLICK);
        rlTop.addView(switchCamera);

        // Views for bottom bar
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

        flCapture = new FrameLayout(toolKit.context);
        flCapture.setBackground(toolKit.resources.getDrawable(2130837647));
        rlBottom.addView(flCapture);

        captureIcon = new Icon(toolKit.context, 2131165381, Color.parseColor("#FF68D8B2"));
        flCapture.addView(captureIcon);

        llMode = new LinearLayout(toolKit.context);
        llMode.setOrientation(LinearLayout.VERTICAL);
        llMode.setGravity(Gravity.CENTER | Gravity.LEFT);

        modeIcon = new Icon(toolKit.context, 2131165382, -1);
        llMode.addView(modeIcon);
        tvMode = new TextView(toolKit.context);
        tvMode.setGravity(Gravity.TOP | Gravity.LEFT);
        tvMode.setTextColor(Color.WHITE);
        tvMode.setTypeface(Font.LIGHT.get(toolKit.context));
        tvMode.setText(2131165637);
        tvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        tvMode.setIncludeFontPadding(false);
        tvMode.setPadding(0, 0, 0, 0);

        llMode.addView(tvMode);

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

        focusFrame = new ImageView(toolKit.context);
        focusFrame.setImageResource(2130837632);
        focusFrame.setScaleType(ImageView.ScaleType.FIT_CENTER);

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
        // Max and progress are both 30000, so the bar starts full.
        progressBar.setMax(30000);
        progressBar.setProgress(30000);
        progressBar.setIndeterminate(false);
        flVideoTimer.addView(progressBar);
    }

    //check if device has camera
    @Override
    protected boolean checkCameraHardware() {
        boolean hasCamera = false;
        // hasMultipleCameras is only ever set to true here, and only when the device reports a
        // camera feature and more than one camera.
        if (toolKit.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            hasCamera = true;

            if (Camera.getNumberOfCameras() > 1)
                hasMultipleCameras = true;
        }

        return hasCamera;
    }

    // Activity Pause & Resume Features
    private void releaseCamera() {
        // Video resources are released only when both a recorder and a preview exist.
        if (mRecorder != null && cameraPreview != null) {
            cameraPreview.releaseVideo();
        }

        // The surface callback is removed and the preview dropped only when a camera was open; if
        // no camera was open, cameraPreview is kept.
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

    /**
     * Display Related Features
     */
    private void hideCapture(boolean hide) {
        if (hide) {
            flCapture.setVisibility(View.GONE);
        } else {
            flCapture.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageData) {
    }

    @Override
    public void onPreviewReady() {
        Log.d(".Photo.Debug.CAMERA", "onPreviewReady()");
        // Marks the preview running; SWITCH_CAMERA sets the same flag itself once its new preview
        // starts.
        canCapture = true;
    }

    @Override
    public void onSettingsReady() {

    }

    @Override
    public void onZoomed(float scalePercent) {

    }

    @Override
    public void onPictureTaken(final File picture) {
        Log.d(".Photo.Debug.CAMERA", "Image Path: " + picture.getAbsolutePath());
        // UI state changes are posted to the UI thread; mediaCount 1 blocks further captures and
        // capturingImage is cleared for the next one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (picture != null) {
                    hasMedia = true;
                    mediaCount = 1;
                    showMediaOptions(true);
                    tvMediaCount.setText("");
                    capturingImage.set(false);
                    takenFile = picture;
                }

                // Once a picture is held, the capture button is hidden until Cancel brings it
                // back.
                if (mediaCount > 0)
                    hideCapture(true);
            }
        });
    }

    @Override
    public void onStartPreviewFailed() {
        // A failed preview start shows a toast and closes the screen with RESULT_CANCELED.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolKit.shortToast("Unable to start camera. Please ensure it is not in use by another application.");
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onStartRecording() {

    }

    @Override
    public void onStopRecording(File videoFile) {

    }

    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onFocus(float x, float y) {
        // Places a 75-unit square frame centered on the tap by subtracting 37 from each
        // coordinate; if size() returns its argument, a tap at (200, 300) gives margins 163 and
        // 263.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(toolKit.size(75), toolKit.size(75));
        rlParams.leftMargin = (int)x - toolKit.size(37);
        rlParams.topMargin = (int)y - toolKit.size(37);
        focusFrame.setLayoutParams(rlParams);

        // addView throws IllegalStateException when the frame is still attached from a focus that
        // has not completed; it is ignored, and the frame keeps the new layout params.
        try {
            rlMain.addView(focusFrame);
        } catch (IllegalStateException ignore) {

        }
    }

    @Override
    public void onFocusCompleted() {
        // Removing the frame here lets the next onFocus attach it again without the exception.
        rlMain.removeView(focusFrame);
    }

    @Override
    public void onVideoStitchCompleted(boolean isSuccess) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is rebuilt for portrait or landscape; any other orientation keeps the current
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Portrait");
            initPortraitLayout(toolKit.dim);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Landscape");
            initLandscapeLayout(toolKit.dim);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
