/*
 * Runs a camera capture screen that gathers photos and recorded video segments into an upload
 * session, then hands them to publish screens. onCreate builds the whole view tree in code and
 * registers the session with the upload service. onResume opens the camera and onPause releases
 * it, except while isReturningResult shows a chain of child activities is still running.
 * CameraPreview callbacks (preview ready, picture taken, recording start and stop, stitch done)
 * update the media count, icons and the 60-second recording budget. onActivityResult routes
 * between picker, trimmer and publish screens by request and result codes, and finishes with
 * 10000001 once a publish screen reports 200007.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.IO.File.PhotoDirectoryManager;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AbstractCaptureActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CameraPreview;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CaptureOptionsView;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PublishCaptureActivity extends AbstractCaptureActivity implements CameraPreview.CameraListener
{
    /**
     * Built once in onCreate; CANCEL_CLICK shows it, and its Remove button calls REMOVE_CLICK.
     */
    private PhotoConfirmDialog cancelConfirmDialog;
    /**
     * Recording time left, in ms, shared by every segment. The full budget of 60000 matches
     * progressBar's max. Each timer tick stores the remainder, so a new segment's timer starts
     * from what earlier segments left. It is reset on resume, by REMOVE_CLICK, and by a 200008
     * result for request 100006 or 100007.
     */
    private long currentTime = 60000;
    /**
     * Recreated on each photo capture to fade the large count overlay from opaque to clear.
     */
    private ObjectAnimator mediaCountFlash;
    /**
     * Created in onStartRecording and cancelled in onStopRecording, so a stop callback assumes a
     * start came first.
     */
    private CountDownTimer timer;

    /**
     * Set only through compareAndSet in CAPTURE_CLICK, so a second tap before onPictureTaken
     * clears it does not fire another capture; while set, gallery, switch and next taps are
     * ignored.
     */
    final AtomicBoolean capturingImage = new AtomicBoolean(false);
    /**
     * True from onStartRecording to onStopRecording; blocks gallery, switch and next taps, and
     * suppresses the focus frame.
     */
    final AtomicBoolean capturingVideo = new AtomicBoolean(false);

    /**
     * True while this activity is bouncing between child screens. onPause and onResume then leave
     * the camera alone, because it was already released when the first child was launched. Result
     * paths that come back to the capture screen set it false so the camera reopens.
     */
    private boolean isReturningResult = false;

    @Override
    protected void onPause()
    {
        super.onPause();

        // When a result handler has just started another child, the camera is already closed, so
        // releasing again is skipped.
        if (!isReturningResult)
        {
            Log.d(".Photo.Debug.CAMERA", "OnPause");
            if (cameraPreview != null)
            {
                // The preview is marked finishing, hidden and its recorder released before the
                // camera itself goes.
                cameraPreview.setIsFinishing(true);
                cameraPreview.setVisibility(View.GONE);
                cameraPreview.releaseVideo();
            }
            // Also nulls cameraPreview, so the next resume builds a new preview through
            // CREATE_CAMERA.
            releaseCamera();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!isReturningResult)
        {
            // Besides answering, this call sets hasMultipleCameras, which SWITCH_CLICK relies on.
            if (checkCameraHardware())
            {
                // Each camera session starts with the full 60-second recording budget.
                currentTime = 60000;
                // CREATE_CAMERA opens the camera in the calling runnable and posts the view work
                // to the UI thread itself.
                Run.now(CREATE_CAMERA);
                // Its INITIALIZED callback loads the newest device media into the library
                // thumbnail.
                PhotoDirectoryManager.init(toolKit.context, DIRECTORY_LISTENER, PhotoDirectoryManager.INVALID_DIRECTORIES);
            }
            Log.d(".Photo.Debug.CAMERA", "OnResume");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the display awake and turns it on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        cancelConfirmDialog = new PhotoConfirmDialog(toolKit);

        // Clears pending go-to entries of the WELCOME and CAMERA notification types when the
        // camera opens.
        removePendingGoTo(NotificationType.WELCOME, NotificationType.CAMERA);

        // One session per activity instance. Its TIME_STAMP is sent to child screens under
        // "tag_upload_session_id", and result handlers read the same session's potentialUploads to
        // rebuild counts.
        uploadSession = new UploadSession(StaticData.userID(), StaticData.eventID(), StaticData.oauthToken(), toolKit);
        UploadService.uploadSessions().addSession(uploadSession);

        // Root container; the camera preview and the focus frame are added to it later.
        this.rlMain = new RelativeLayout(toolKit.context);
        this.rlMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        toolKit.contentView.getContentView().addView(this.rlMain);

        // Black full-screen overlay, hidden until CAPTURE_CLICK shows it for 100 ms as a shutter
        // blink.
        this.flShutter = new FrameLayout(toolKit.context);
        this.flShutter.setVisibility(View.GONE);
        this.flShutter.setBackgroundColor(Color.BLACK);
        this.flShutter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Large centred number that CAPTURE_CLICK sets to the next photo count and fades out.
        this.tvMediaCountFlash = new TextView(toolKit.context);
        this.tvMediaCountFlash.setGravity(Gravity.CENTER);
        this.tvMediaCountFlash.setTypeface(Font.THIN.get(toolKit.context));
        this.tvMediaCountFlash.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(300));
        this.tvMediaCountFlash.setTextColor(Color.WHITE);
        this.tvMediaCountFlash.setLayoutParams(LayoutHelper.paramsR(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT}));

        // Without a camera the picker opens at once with request 100001; the rest of the layout is
        // still built so the screen can show on return.
        if (!checkCameraHardware())
        {
            Log.d(".Photo.Debug.CAMERA", "NO Camera on Device!");
            Bundle extras = new Bundle();
            extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
            startForResult(PublishSelectImageActivity.class, extras, 100001);
        }

        rlTop = new RelativeLayout(toolKit.context);
        rlTop.setId(104);
        rlTop.setBackgroundColor(Color.parseColor("#33000000"));

        rlBottom = new RelativeLayout(toolKit.context);
        rlBottom.setId(107);
        rlBottom.setBackgroundColor(Color.parseColor("#4D000000"));

        // All three flash icons share the one FLASH_CLICK listener.
        this.llFlash = new LinearLayout(toolKit.context);
        this.llFlash.setOrientation(LinearLayout.HORIZONTAL);
        this.llFlash.setGravity(Gravity.CENTER);
        this.rlTop.addView(llFlash);

        this.autoFlash = new Icon(toolKit.context, 2131165424, Color.WHITE);
        this.autoFlash.setOnClickListener(this.FLASH_CLICK);
        this.llFlash.addView(this.autoFlash);

        this.flash = new Icon(toolKit.context, 2131165426, Color.WHITE);
        this.flash.setOnClickListener(this.FLASH_CLICK);
        this.llFlash.addView(this.flash);

        this.noFlash = new Icon(toolKit.context, 2131165425, Color.WHITE);
        this.noFlash.setOnClickListener(this.FLASH_CLICK);
        this.llFlash.addView(this.noFlash);

        // SWITCH_CLICK acts only with more than one camera and no capture running.
        this.switchCamera = new Icon(toolKit.context, 2131165385, Color.WHITE);
        this.switchCamera.setOnClickListener(this.SWITCH_CLICK);
        this.rlTop.addView(this.switchCamera);

        // Tapping the library block opens the media picker; its thumbnail arrives later from
        // DIRECTORY_LISTENER.
        this.llLibrary = new LinearLayout(toolKit.context);
        this.llLibrary.setOrientation(LinearLayout.VERTICAL);
        this.llLibrary.setGravity(Gravity.CENTER);
        this.rlBottom.addView(this.llLibrary);

        this.imgLibrary = new SimpleSquareAsyncImageView(toolKit);
        this.imgLibrary.setGifEnabled(false);
        this.imgLibrary.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        this.llLibrary.addView(this.imgLibrary);

        this.tvLibrary = new TextView(toolKit.context);
        this.tvLibrary.setGravity(Gravity.CENTER);
        this.tvLibrary.setTextColor(Color.WHITE);
        this.tvLibrary.setTypeface(Font.LIGHT.get(toolKit.context));
        this.tvLibrary.setText(2131165567);
        this.tvLibrary.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
        this.llLibrary.addView(this.tvLibrary);
        this.llLibrary.setOnClickListener(this.GALLERY_CLICK);

        // No click listener yet; CREATE_CAMERA attaches CAPTURE_CLICK only after the camera opens,
        // so earlier taps do nothing.
        this.flCapture = new FrameLayout(toolKit.context);
        this.flCapture.setBackground(toolKit.resources.getDrawable(2130837647));
        this.rlBottom.addView(flCapture);

        this.captureIcon = new Icon(toolKit.context, 2131165381, Color.parseColor("#FF68D8B2"));
        this.flCapture.addView(this.captureIcon);

        // Mode toggle between photo and video, handled by SWITCH_MODE.
        this.llMode = new LinearLayout(toolKit.context);
        this.llMode.setOrientation(LinearLayout.VERTICAL);
        this.llMode.setGravity(Gravity.CENTER);

        this.modeIcon = new Icon(toolKit.context, 2131165382, Color.WHITE);
        this.llMode.addView(this.modeIcon);

        this.tvMode = new TextView(toolKit.context);
        this.tvMode.setGravity(Gravity.TOP | Gravity.LEFT);
        this.tvMode.setTextColor(Color.WHITE);
        this.tvMode.setTypeface(Font.LIGHT.get(toolKit.context));
        this.tvMode.setText(2131165637);
        this.tvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        this.tvMode.setIncludeFontPadding(false);
        this.tvMode.setPadding(0, 0, 0, 0);
        this.llMode.addView(this.tvMode);
        this.llMode.setOnClickListener(this.SWITCH_MODE);
        this.rlBottom.addView(this.llMode);

        // Cancel asks before clearing media; onBackPressed also routes here when media exists.
        this.flCancel = new FrameLayout(toolKit.context);
        this.flCancel.setOnClickListener(this.CANCEL_CLICK);
        this.rlBottom.addView(this.flCancel);

        this.cancelIcon = new Icon(toolKit.context, 2131165384, Color.WHITE);
        this.flCancel.addView(cancelIcon);

        this.tvCancel = new TextView(toolKit.context);
        this.tvCancel.setGravity(Gravity.CENTER);
        this.tvCancel.setTypeface(Font.LIGHT.get(toolKit.context));
        this.tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        this.tvCancel.setTextColor(Color.WHITE);
        this.tvCancel.setText(2131165274);
        this.flCancel.addView(tvCancel);

        // Next button; tvMediaCount inside it shows how many items are ready.
        this.rlNext = new RelativeLayout(toolKit.context);
        this.rlNext.setOnClickListener(this.NEXT_CLICK);
        this.rlBottom.addView(this.rlNext);

        this.nextIcon = new Icon(toolKit.context, 2131165386, Color.parseColor("#FFE3A733"));
        this.nextIcon.setId(103);
        this.rlNext.addView(nextIcon);

        this.tvNext = new TextView(toolKit.context);
        this.tvNext.setId(110);
        this.tvNext.setGravity(Gravity.LEFT);
        this.tvNext.setTypeface(Font.LIGHT.get(toolKit.context));
        this.tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(15));
        this.tvNext.setTextColor(Color.parseColor("#FFE3A733"));
        this.tvNext.setText(2131165275);
        this.rlNext.addView(tvNext);

        this.tvMediaCount = new TextView(toolKit.context);
        this.tvMediaCount.setGravity(Gravity.CENTER);
        this.tvMediaCount.setTypeface(Font.REGULAR.get(toolKit.context));
        this.tvMediaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(30));
        this.tvMediaCount.setTextColor(Color.parseColor("#FFE3A733"));
        this.rlNext.addView(tvMediaCount);

        // Shown at the touch point by onFocus and removed by onFocusCompleted.
        focusFrame = new ImageView(toolKit.context);
        focusFrame.setImageResource(2130837632);
        focusFrame.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Hidden container for the recording progress bar.
        flVideoTimer = new LinearLayout(toolKit.context);
        flVideoTimer.setId(1044);
        flVideoTimer.setVisibility(View.GONE);

        // Text of whole seconds left, written by the recording timer.
        tvVideoProgress = new TextView(toolKit.context);
        tvVideoProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(23));
        tvVideoProgress.setTextColor(Color.parseColor("#FF68D8B2"));
        tvVideoProgress.setGravity(Gravity.CENTER);
        tvVideoProgress.setVisibility(View.GONE);

        // Max and start value of 60000 match currentTime in ms. Each tick sets the remaining ms,
        // so 45000 left shows the bar three quarters full.
        progressBar = new ProgressBar(toolKit.context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(toolKit.resources.getDrawable(2130837619));
        progressBar.setMax(60000);
        progressBar.setProgress(60000);
        progressBar.setIndeterminate(false);
        flVideoTimer.addView(progressBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v("Photo.Debug.Upload.Lost", "PublishCapture onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // The outer switch picks the child screen by request code, the inner one that screen's
        // outcome by result code.
        switch (requestCode)
        {
            // Returning from the media picker
            case 100001:
            {
                switch (resultCode)
                {
                    case 200001:
                    {
                        Log.d(".Photo.Debug.CAMERA", "SELECTED MEDIA");
                        isReturningResult = true;
                        // The picker has already put its choices into the session, so hasMedia and
                        // mediaCount are taken from potentialUploads; the count label changes only
                        // when at least one item exists.
                        hasMedia = uploadSession.potentialUploads().size() > 0 ? true : false;
                        mediaCount = uploadSession.potentialUploads().size();
                        if (tvMediaCount != null && mediaCount > 0)
                        {
                            showMediaOptions(true);
                            tvMediaCount.setText("" + uploadSession.potentialUploads().size());
                        }

                        Bundle extrasSingle = new Bundle();
                        extrasSingle.putBoolean("is_video", false);
                        extrasSingle.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);

                        // Picked media goes to the single publish screen under request 100006,
                        // whose results are handled further down.
                        startForResult(PublishSinglePublishActivity.class, extrasSingle, 100006);
                        break;
                    }
                    // Same as the branch above, but the multi publish screen is opened.
                    case 200002:
                    {
                        isReturningResult = true;
                        hasMedia = uploadSession.potentialUploads().size() > 0 ? true : false;
                        mediaCount = uploadSession.potentialUploads().size();
                        if (tvMediaCount != null && mediaCount > 0)
                        {
                            showMediaOptions(true);
                            tvMediaCount.setText("" + uploadSession.potentialUploads().size());
                        }

                        Bundle extrasMulti = new Bundle();
                        extrasMulti.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                        extrasMulti.putBoolean("is_video", false);

                        startForResult(PublishMultiPublishActivity.class, extrasMulti, 100006);
                        break;
                    }
                    // The first potential upload is measured with MediaMetadataRetriever. At most
                    // 60000 ms goes straight to single publish (100005); longer goes to the
                    // trimmer (100003). For example, 45000 publishes and 75000 trims.
                    case 200003:
                    {
                        isReturningResult = true;
                        Bundle extras = new Bundle();
                        extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(uploadSession.potentialUploads().get(0).getOriginalFile().getPath());
                        Long timeInMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        if (timeInMillis <= 60000)
                        {
                            startForResult(PublishSinglePublishActivity.class, extras, 100005);
                        }
                        else
                        {
                            Log.d(".Photo.Debug.CAMERA", "Video too long, please trim it.");
                            startForResult(PublishTrimVideoActivity.class, extras, 100003);
                        }
                        break;
                    }
                    // Leaving the picker with this code clears the flag so onResume reopens the
                    // camera.
                    case 200004:
                    {
                        isReturningResult = false;
                        break;
                    }
                }
                break;
            }
            // Opens single publish as a video; this bundle carries no session id.
            case 100002:
            {
                switch (resultCode)
                {
                    case 200005:
                    {
                        isReturningResult = true;
                        Bundle extrasTrim = new Bundle();
                        extrasTrim.putBoolean("is_video", true);
                        startForResult(PublishSinglePublishActivity.class, extrasTrim, 100005);
                        break;
                    }
                }
                break;
            }
            // Returning from the video trimmer
            case 100003:
            {
                switch (resultCode)
                {
                    case 200005:
                    {
                        isReturningResult = true;
                        Bundle extrasTrim = new Bundle();
                        extrasTrim.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                        extrasTrim.putBoolean("is_video", true);
                        startForResult(PublishSinglePublishActivity.class, extrasTrim, 100007);
                        break;
                    }
                    case 200006:
                    {
                        isReturningResult = false;
                        break;
                    }
                    default:
                    {
                        isReturningResult = false;
                        break;
                    }
                }
                break;
            }
            // Publish screens opened from the capture flow. 200007 means publishing finished, so
            // 10000001 and the child's data are passed up and this screen finishes.
            case 100004:
            case 100005:
            {
                switch (resultCode)
                {
                    case 200007:
                    {
                        isReturningResult = true;
                        setResult(10000001, data);
                        finish();
                        break;
                    }
                    // Came back unpublished: counts are rebuilt from the session, and the media
                    // options hide when nothing is left. Because the flag is false, the camera
                    // reopens.
                    case 200008:
                    {
                        isReturningResult = false;
                        hasMedia = uploadSession.potentialUploads().size() > 0 ? true : false;
                        mediaCount = uploadSession.potentialUploads().size();
                        Log.d(".Photo.Debug.CAMERA", "Media NOT PUBLISHED: media count: " + mediaCount);
                        if (mediaCount > 0)
                        {
                            showMediaOptions(true);
                            tvMediaCount.setText("" + uploadSession.potentialUploads().size());
                        }
                        else
                        {
                            showMediaOptions(false);
                        }
                        break;
                    }
                    default:
                    {
                        isReturningResult = false;
                        break;
                    }
                }
                break;
            }
            // Publish screens reached from the picker or trimmer. Same outcomes as above, but an
            // unpublished return also restores the full recording budget.
            case 100006:
            case 100007:
            {
                switch (resultCode)
                {
                    case 200007:
                    {
                        isReturningResult = true;
                        setResult(10000001, data);
                        finish();
                        break;
                    }
                    case 200008:
                    {
                        isReturningResult = false;
                        hasMedia = uploadSession.potentialUploads().size() > 0 ? true : false;
                        mediaCount = uploadSession.potentialUploads().size();

                        if (hasMedia && mediaCount > 0)
                        {
                            showMediaOptions(true);
                            tvMediaCount.setText("" + uploadSession.potentialUploads().size());
                        }
                        else
                        {
                            showMediaOptions(false);
                        }
                        currentTime = 60000;
                        break;
                    }
                    // Any other result reopens the picker and keeps the flag set, so the camera
                    // stays closed.
                    default:
                    {
                        isReturningResult = true;
                        Bundle extrasSingle = new Bundle();
                        extrasSingle.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                        startForResult(PublishSelectImageActivity.class, extrasSingle, 100001);
                        break;
                    }
                }
                break;
            }
        }
        // The parent class handles the result after the routing above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false only when the package manager lacks FEATURE_CAMERA. hasMultipleCameras is set
     * to true when more than one camera exists and is never set back to false here.
     */
    @Override
    protected boolean checkCameraHardware()
    {
        boolean hasCamera = true;
        if (toolKit.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            if (Camera.getNumberOfCameras() > 1)
            {
                hasMultipleCameras = true;
            }
        }
        else
        {
            hasCamera = false;
        }
        return hasCamera;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The layout is rebuilt for the new orientation; any other orientation value changes
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Portrait");
            initPortraitLayout(toolKit.dim);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.d(".Photo.Debug.CAMERA", "onConfigurationChanged: Landscape");
            initLandscapeLayout(toolKit.dim);
        }
    }

    /**
     * Order matters: the recorder stops first, then the preview and its callback, then the
     * preview's own release and surface callback removal, and only then Camera.release(). With
     * mCamera null, only the recorder step can run, so repeated calls are harmless.
     */
    private void releaseCamera()
    {
        if (mRecorder != null && cameraPreview != null)
        {
            cameraPreview.releaseVideo();
        }
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            if (cameraPreview != null)
            {
                cameraPreview.setIsFinishing(true);
                cameraPreview.releaseCamera(); // release the camera for other applications
                cameraPreview.getSurfaceHolder().removeCallback(cameraPreview);
            }
            mCamera.release();
            mCamera = null;
            cameraPreview = null;
        }
    }

    @Override
    public void onPreviewReady()
    {
        Log.d(".Photo.Debug.CAMERA", "onPreviewReady()");
        // Enables CAPTURE_CLICK; CREATE_CAMERA and SWITCH_CAMERA clear it while the camera
        // changes.
        canCapture = true;
    }

    @Override
    public void onSettingsReady()
    {

    }

    @Override
    public void onZoomed(float zoom)
    {

    }

    @Override
    public void onStartPreviewFailed()
    {
        // The toast and finish are posted to the UI thread. The result 10000002 matches leaving
        // with no media.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                toolKit.shortToast("Unable to start your camera. Please ensure it is not in use by another application.");
                setResult(10000002);
                finish();
            }
        });
    }

    @Override
    public void onSwipeLeft()
    {
        if (isPortrait)
        {
            Log.d(".Photo.Debug.CAMERA", "onSwipeLeft");
        }
    }

    @Override
    public void onStartRecording()
    {
        // Recording state, orientation lock and the red capture icon are set on the UI thread
        // before the timer starts.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                capturingVideo.set(true);
                isRecording = true;
                lockOrientation();
                captureIcon.setTextColor(Color.parseColor("#FFFF1919"));
                recordingUIChange();

                // Counts down from whatever budget remains, ticking every 200 ms. After a
                // 20-second first segment, the next timer starts near 40000.
                timer = new CountDownTimer(currentTime, 200)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        currentTime = millisUntilFinished;
                        int barVal = (int) currentTime;
                        progressBar.setProgress(barVal);
                        // Integer division floors to whole seconds, so 45800 ms shows "45".
                        tvVideoProgress.setText(String.format("%d", barVal / 1000));
                    }

                    public void onFinish()
                    {
                        // When the budget runs out, a capture tap is simulated; in video mode that
                        // calls cameraPreview.record() again. currentTime is then 0 until one of
                        // the resets.
                        flCapture.performClick();
                        Log.d(".Photo.Debug.CAMERA", "OnFinish Timer");
                        currentTime = 0;
                    }
                }.start();
            }
        });
    }

    @Override
    public void onStopRecording(final File videoFile)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                unlockOrientation();
                captureIcon.setTextColor(Color.parseColor("#FF68D8B2"));
                // A recorded file makes the count exactly 1, not an increment, so all segments
                // count as one video item. The segments stay in cameraPreview until NEXT_CLICK
                // uploads or stitches them.
                if (videoFile != null)
                {
                    hasMedia = true;
                    mediaCount = 1;
                }

                if (hasMedia)
                {
                    showMediaOptions(true);
                }
                tvMediaCount.setText("" + mediaCount);

                // Stopping the countdown keeps currentTime at the last tick, which is the budget
                // for the next segment.
                timer.cancel();

                capturingVideo.set(false);
                isRecording = false;
                recordingUIChange();
            }
        });
    }

    @Override
    public void onPictureTaken(final File picture)
    {
        Log.d(".Photo.Debug.CAMERA", "Image Path: " + picture.getAbsolutePath());

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // android.hardware.Camera stops the preview after a picture, so it is restarted
                // before the next shot.
                mCamera.startPreview();
                hasMedia = true;
                mediaCount++;
                // The media options appear only on the first photo; later photos just update the
                // count.
                if (mediaCount == 1)
                {
                    showMediaOptions(true);
                }
                tvMediaCount.setText("" + mediaCount);
                // The picture file is passed as both file arguments and typed as a JPEG image.
                uploadSession.addUpload(picture, picture, MediaType.IMAGE_JPG_2);
                // Cleared last, so the next capture tap is accepted only once this photo is
                // recorded.
                capturingImage.set(false);
            }
        });
    }

    @Override
    public void onFocus(final float x, final float y)
    {
        // No focus frame appears while video is recording.
        if (!capturingVideo.get())
        {
            // A 75-unit square centred on the tap by subtracting 37 from each coordinate. At scale
            // 1, a tap at (200, 300) gives margins 163 and 263.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(toolKit.size(75), toolKit.size(75));
            rlParams.leftMargin = (int) x - toolKit.size(37);
            rlParams.topMargin = (int) y - toolKit.size(37);
            focusFrame.setLayoutParams(rlParams);
            // Layout params are set before adding, so an already-attached frame still moves to the
            // new point; addView then throws IllegalStateException because the view has a parent,
            // and that is ignored.
            try
            {
                rlMain.addView(focusFrame);
            }
            catch (IllegalStateException e)
            {
                // Focus frame is already shown
            }
        }
    }

    @Override
    public void onFocusCompleted()
    {
        rlMain.removeView(focusFrame);
    }

    @Override
    public void onVideoStitchCompleted(final boolean isSuccess)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Ends the loading state that NEXT_CLICK began before stitching.
                stopLoad();
                if (isSuccess)
                {
                    Bundle extras = new Bundle();
                    extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                    startForResult(PublishSinglePublishActivity.class, extras, 100005);
                }
                else
                {
                    Util.shortToast(toolKit.context, "Unable to create video.");
                }
            }
        });
    }

    /**
     * Opens the camera off the UI thread, then builds the preview view on the UI thread.
     * canCapture stays false until onPreviewReady, so capture taps before the preview runs are
     * ignored. If opening fails, mCamera stays null and the screen is left with the back result.
     */
    private Runnable CREATE_CAMERA = new Runnable()
    {
        @Override
        public void run()
        {
            canCapture = false;
            try
            {
                // Opened with currentCameraID, so a resume keeps the camera last chosen through
                // switching.
                mCamera = Camera.open(currentCameraID);
            }
            catch (Exception e)
            {
                Log.d(".Photo.Debug.CAMERA", "Unable to open Camera");
            }

            if (mCamera != null)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The preview receives the camera, recorder, upload session, camera id and
                        // this activity as its listener.
                        cameraPreview = new CameraPreview(toolKit.context, mCamera, mRecorder, uploadSession, currentCameraID, PublishCaptureActivity.this);
                        cameraPreview.setCamera(mCamera);

                        cameraPreview.setIsFinishing(false);
                        cameraPreview.setVisibility(View.VISIBLE);

                        rlMain.addView(cameraPreview);

                        // Capture becomes clickable only now; canCapture still waits for
                        // onPreviewReady.
                        flCapture.setOnClickListener(CAPTURE_CLICK);

                        // The portrait layout is applied on every camera creation;
                        // onConfigurationChanged chooses layouts on later rotations.
                        initPortraitLayout(toolKit.dim);
                    }
                });
            }
            else
            {
                setResult(10000002);
                finish();
            }
        }
    };
    /**
     * Started by SWITCH_CLICK through Run.now. Capture is disabled and the current camera released
     * before the other facing is opened.
     */
    private Runnable SWITCH_CAMERA = new Runnable()
    {
        @Override
        public void run()
        {
            canCapture = false;
            if (mCamera != null)
            {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            // Toggles between the back and front facing ids; any id other than back becomes back.
            if (currentCameraID == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                currentCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
                cameraPreview.setCameraId(currentCameraID);
            }
            else
            {
                currentCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
                cameraPreview.setCameraId(currentCameraID);
            }

            // If opening fails, mCamera stays null: the UI step below hits an exception that is
            // logged, preview start is skipped, and canCapture stays false.
            try
            {
                mCamera = Camera.open(currentCameraID);
            }
            catch (Exception e)
            {
                Log.d(".Photo.Debug.CAMERA", "Cannot open camera on switch camera");
            }

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        cameraPreview.setCamera(mCamera);
                        cameraPreview.setCameraDisplayOrientation();
                        mCamera.setPreviewDisplay(cameraPreview.getSurfaceHolder());
                    }
                    catch (Exception e)
                    {
                        Log.printStackTrace(e);
                    }

                    // The preview restarts and capture is re-enabled only when a camera was
                    // opened.
                    if (mCamera != null)
                    {
                        mCamera.startPreview();
                        canCapture = true;
                    }


                    // Flash highlighting is refreshed only when not on the front camera.
                    if (currentCameraID != Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        highlightFlashMode();
                    }
                }
            });

        }
    };

    protected View.OnClickListener GALLERY_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The picker opens only while no photo or video capture is running.
            if (!capturingImage.get() && !capturingVideo.get())
            {
                Bundle extras = new Bundle();
                extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                startForResult(PublishSelectImageActivity.class, extras, 100001);
            }
        }
    };

    private View.OnClickListener SWITCH_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Switching is ignored during any capture and on single-camera devices.
            if (!capturingVideo.get() && !capturingImage.get())
            {
                if (hasMultipleCameras)
                {
                    Run.now(SWITCH_CAMERA);
                }
            }
        }
    };

    private View.OnClickListener SWITCH_MODE = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // 200 is video mode
            if (CURRENT_MODE == VIDEO_MODE)
            {
                // Leaving video mode re-attaches the switch-camera listener and releases the
                // preview's recorder. This happens even when the front-camera check below refuses
                // the switch.
                switchCamera.setOnClickListener(SWITCH_CLICK);
                cameraPreview.releaseVideo();
            }

            // On the front camera, a toast is shown instead of changing mode.
            if (currentCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                toolKit.shortToast("Video is not supported with front camera");
            }
            else
            {
                switchMode();
            }
        }
    };

    private PhotoDirectoryManager.ActionListener DIRECTORY_LISTENER = new PhotoDirectoryManager.ActionListener()
    {
        @Override
        public void onActionPerformed(PhotoDirectoryManager.Action action, Object data)
        {
            switch (action)
            {
                // Only INITIALIZED is handled. The newest media is looked up on the calling
                // thread, then the thumbnail is set on the UI thread.
                case INITIALIZED:
                    final MediaFileV2 mediaFileV2 = PhotoDirectoryManager.newestMedia(toolKit.context, true);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                imgLibrary.setLayoutParams(new LinearLayout.LayoutParams(toolKit.size(41), toolKit.size(41)));
                                imgLibrary.setData(mediaFileV2.file);
                            }
                            catch (Exception e)
                            {
                                Log.printStackTrace(e);
                                imgLibrary.setBackgroundColor(Color.WHITE);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private PhotoConfirmDialog.ConfirmListener REMOVE_CLICK = new PhotoConfirmDialog.ConfirmListener()
    {
        @Override
        public void onConfirm(int actionId, Object data)
        {
            // Removing media resets the count, restores the full recording budget, hides the media
            // options, and clears both the session's uploads and the preview's recorded segments.
            hasMedia = false;
            mediaCount = 0;
            currentTime = 60000;
            showMediaOptions(false);
            tvMediaCount.setText("");
            uploadSession.removeAllUploads();
            cameraPreview.removeFileParts();
        }
    };

    private View.OnClickListener CANCEL_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The dialog is shown only when a preview exists, and REMOVE_CLICK relies on that
            // preview. The first button has no listener; "Remove" calls REMOVE_CLICK.
            if (cameraPreview != null)
            {
                cancelConfirmDialog.show("Would you like to remove the current media from the upload?", new PhotoConfirmDialog.ConfirmButton(toolKit, toolKit.getString(2131165274), toolKit.getColor(2131296322), null, 0, null), new PhotoConfirmDialog.ConfirmButton(toolKit, "Remove", toolKit.getColor(2131296324), REMOVE_CLICK, 0, null));
            }
        }
    };

    private View.OnClickListener CAPTURE_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Taps are ignored until onPreviewReady sets canCapture.
            if (canCapture)
            {
                // 100 is photo mode
                if (CURRENT_MODE == IMAGE_MODE)
                {
                    // Only one photo capture can be pending; the flag is cleared in
                    // onPictureTaken.
                    if (capturingImage.compareAndSet(false, true))
                    {
                        // Shows the count this photo will reach: with two photos taken, "3"
                        // flashes.
                        tvMediaCountFlash.setText("" + (mediaCount + 1));
                        tvMediaCountFlash.setVisibility(View.VISIBLE);

                        mediaCountFlash = ObjectAnimator.ofFloat(tvMediaCountFlash, View.ALPHA, 1.0f, 0.0f);
                        mediaCountFlash.addListener(COUNT_FLASH_LISTENER);
                        mediaCountFlash.start();

                        flShutter.setVisibility(View.VISIBLE);
                        // Hides the shutter overlay 100 ms later; the null check covers a view
                        // that is gone by then.
                        Run.uiLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (flShutter != null)
                                {
                                    flShutter.setVisibility(View.GONE);
                                }
                            }
                        }, 100);
                        cameraPreview.capture();
                    }
                }
                else
                {
                    // In video mode every tap goes to cameraPreview.record(), with no
                    // capturing-flag check.
                    if (cameraPreview != null) cameraPreview.record();
                }
            }
        }
    };

    private View.OnClickListener NEXT_CLICK = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Ignored while a capture is running.
            if (!capturingImage.get() && !capturingVideo.get())
            {
                Bundle extras = new Bundle();
                // Several segments are stitched asynchronously through
                // cameraPreview.finalizeVideo; onVideoStitchCompleted continues the flow, so this
                // method returns at once. If starting the stitch throws, control falls through to
                // the photo path below.
                if (cameraPreview != null && cameraPreview.getNumVideos() > 1)
                {
                    //Stitch Video and then continue to publish of this
                    startLoad();
                    try
                    {
                        Run.now(cameraPreview.finalizeVideo);
                        return;
                    }
                    catch (Exception e)
                    {
                        Log.printStackTrace(e);
                    }
                }
                else if (cameraPreview != null && cameraPreview.getNumVideos() == 1)
                {
                    // A single segment is added to the session as an MP4 video and sent to single
                    // publish under 100005.
                    uploadSession.addUpload(cameraPreview.getVideoFiles().get(0), null, MediaType.VIDEO_MP4);

                    extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                    startForResult(PublishSinglePublishActivity.class, extras, 100005);
                    return;
                }

                // Photos only: exactly one goes to single publish, and any other count, including
                // 0, goes to multi publish, both under 100004.
                if (mediaCount == 1)
                {
                    extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                    startForResult(PublishSinglePublishActivity.class, extras, 100004);
                }
                else
                {
                    extras.putLong("tag_upload_session_id", uploadSession.TIME_STAMP);
                    startForResult(PublishMultiPublishActivity.class, extras, 100004);
                }
            }
        }
    };

    private CaptureOptionsView.onOptionsSelectedListener OPTIONS_LISTENER = new CaptureOptionsView.onOptionsSelectedListener()
    {

    };

    @Override
    public void onBackPressed()
    {
        // With media present, back opens the remove dialog instead of leaving; otherwise the
        // screen exits with 10000002.
        if (hasMedia) flCancel.performClick();
        else
        {
            setResult(10000002);
            super.onBackPressed();
        }
    }

    @Override
    public boolean canHandleNotificationType(NotificationType notificationType, String eventId)
    {
        // Accepts every notification type and event id.
        return true;
    }

    @Override
    public void handlePendingNotificationSession(PendingNotificationSession session)
    {
    }

    @Override
    public boolean handlePushGoto(GoToModel goToModel)
    {
        // Reports every push go-to as handled without acting on it.
        return true;
    }

}
