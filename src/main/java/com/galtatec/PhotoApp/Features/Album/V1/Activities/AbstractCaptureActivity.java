/*
 * Abstract base for camera capture screens: it holds the camera, recorder, preview and upload
 * session, plus references to overlay views that subclasses must create and assign before any
 * method here runs. The two layout methods rebuild the overlay for the current orientation by
 * detaching the top-level children of rlMain, giving every control new layout params, and
 * re-attaching them in a fixed order. Shared flags drive visibility throughout: hasMedia chooses
 * library and mode controls versus cancel and next, and isRecording hides the chrome while the
 * video timer shows. Flash clicks write to the camera and then repaint the flash icons, and the
 * orientation helpers pin or release the screen rotation while capturing.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CameraPreview;
import com.galtatec.PhotoApp.Features.Upload.Models.UploadSession;

import java.util.ArrayList;

/**
 * Subclasses own camera opening, capture and view creation; this class only arranges and toggles
 * the shared overlay state.
 */
public abstract class AbstractCaptureActivity  extends AbstractActivity {

    protected Camera mCamera;
    protected MediaRecorder mRecorder;
    /**
     * Not read or written by any method shown here.
     */
    protected CameraPreview cameraPreview;
    protected UploadSession uploadSession;

    /**
     * Set by initPortraitLayout and initLandscapeLayout, so it records which layout was applied
     * last rather than the device's current orientation.
     */
    protected boolean isPortrait;

    /**
     * The two capture modes use fixed codes: 100 for image and 200 for video.
     */
    protected final int IMAGE_MODE = 100;
    protected final int VIDEO_MODE = 200;
    /**
     * Holds either IMAGE_MODE or VIDEO_MODE; starts at 100 (image) and only switchMode flips it.
     */
    protected int CURRENT_MODE = IMAGE_MODE;
    /**
     * Gates the switch-camera placement in both layout methods; when false, switchCamera keeps
     * whatever layout params it already had.
     */
    protected boolean hasMultipleCameras = false;
    /**
     * When true, both layout methods and recordingUIChange show cancel and next instead of library
     * and mode.
     */
    protected boolean hasMedia = false;
    /**
     * Read by recordingUIChange, so it must be set before that call to get the right visibility.
     */
    protected boolean isRecording = false;
    protected int mediaCount = 0;
    /**
     * Compared against 1 by switchMode and highlightFlashMode; id 1 is treated as the camera that
     * skips flash highlighting and that video mode switches away from.
     */
    protected int currentCameraID = 0;

    protected final ArrayList<String> optionsCategories = new ArrayList<>();

    /**
     * Subclasses decide how hardware is detected; nothing in this class calls it.
     */
    protected abstract boolean checkCameraHardware();

    /**
     * Root container; the layout methods add and remove the top-level overlay children directly on
     * it.
     */
    protected RelativeLayout rlMain;

    protected RelativeLayout rlTop, rlBottom, rlNext;
    protected ImageView focusFrame;
    protected ProgressBar progressBar;

    protected TextView tvVideoProgress;
    protected LinearLayout flVideoTimer;
    protected FrameLayout flShutter;
    protected TextView tvMediaCount, tvMediaCountFlash;

    protected LinearLayout llFlash, llLibrary, llMode;
    protected Icon noFlash, autoFlash, flash, switchCamera, captureIcon;
    protected SimpleSquareAsyncImageView imgLibrary;

    protected FrameLayout flCapture, flCancel;
    protected Icon cancelIcon;
    protected TextView tvLibrary, tvCancel, tvMode;

    protected Icon modeIcon, nextIcon;
    protected TextView tvNext;

    protected boolean canCapture = false;

    /**
     * Stores a Camera.Parameters flash-mode string; the starting value "off" equals
     * FLASH_MODE_OFF, so the no-flash icon is highlighted first.
     */
    protected String currentFlashMode = "off";

    /**
     * Every view field and rlMain must already be assigned, and dim must be non-null, since each
     * control is touched without null checks except tvMediaCountFlash.
     */
    public void initPortraitLayout(PhotoDimensions dim) {

        isPortrait = true;

        //Remove the views that get re-added below
        removeViews();

        //Top
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dim.size(48.0f));
        // Portrait puts the top bar along the top edge, 48 units tall; landscape turns it into a
        // 42-unit column on the left.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlTop.setLayoutParams(params);
        rlMain.addView(rlTop);

        //Bottom
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dim.size(75.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlBottom.setLayoutParams(params);
        rlMain.addView(rlBottom);

        //Flash Options
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        llFlash.setLayoutParams(params);
        // The flash icons sit in a row here, spaced by right margins, and stack vertically in
        // landscape with bottom margins.
        llFlash.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dim.size(30.0f),
                dim.size(30.0f));
        iconParams.rightMargin = dim.size(7.0f);
        autoFlash.setLayoutParams(iconParams);
        flash.setLayoutParams(iconParams);
        noFlash.setLayoutParams(iconParams);

        // Recolours the flash icons for currentFlashMode so the highlight survives a relayout.
        highlightFlashMode();

        //Switch Camera
        params = new RelativeLayout.LayoutParams(dim.size(30.0f),
                dim.size(30.0f));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = dim.size(12.0f);
        // Without multiple cameras the switch button gets no new params, so its position from an
        // earlier pass or its inflation stays.
        if(hasMultipleCameras)
            switchCamera.setLayoutParams(params);

        //Library / Cancel
        params = new RelativeLayout.LayoutParams(dim.size(60.0f),
                dim.size(60.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = dim.size(12.0f);
        // llLibrary and flCancel share one params object and occupy the same slot; only one of
        // them is visible at a time.
        llLibrary.setLayoutParams(params);
        flCancel.setLayoutParams(params);

        // Example: before anything is captured hasMedia is false, so the library picker shows;
        // once media exists the cancel button takes its place.
        if(!hasMedia) {
            llLibrary.setVisibility(View.VISIBLE);
            flCancel.setVisibility(View.GONE);
        } else {
            llLibrary.setVisibility(View.GONE);
            flCancel.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams libraryParams = new LinearLayout.LayoutParams(dim.size(41.0f),
                dim.size(41.0f));
        imgLibrary.setLayoutParams(libraryParams);

        //Capture
        params = new RelativeLayout.LayoutParams(dim.size(56.0f),
                dim.size(56.0f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The bottom margin lifts the capture button 15 units above the centre of its parent.
        params.bottomMargin = dim.size(15.0f);
        flCapture.setLayoutParams(params);

        FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(dim.size(52.0f),
                dim.size(52.0f));
        flayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        captureIcon.setLayoutParams(flayoutParams);

        flayoutParams = new FrameLayout.LayoutParams(dim.size(40.0f),
                dim.size(40.0f));
        flayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        cancelIcon.setLayoutParams(flayoutParams);

        flayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        tvCancel.setLayoutParams(flayoutParams);

        //Mode
        params = new RelativeLayout.LayoutParams(dim.size(75.0f),
                dim.size(65.0f));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = dim.size(10.0f);
        // llMode and rlNext also share a slot, mirroring the library/cancel swap below.
        llMode.setLayoutParams(params);
        rlNext.setLayoutParams(params);

        if(!hasMedia) {
            llMode.setVisibility(View.VISIBLE);
            rlNext.setVisibility(View.GONE);
        } else {
            llMode.setVisibility(View.GONE);
            rlNext.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams modeIcons = new LinearLayout.LayoutParams(dim.size(45.0f),
                dim.size(45.0f));
        modeIcon.setLayoutParams(modeIcons);

        ViewGroup.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvMode.setLayoutParams(tvParams);

        RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dim.size(40.0f),
                dim.size(40.0f));
        iParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextIcon.setLayoutParams(iParams);

        RelativeLayout.LayoutParams tvParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // BELOW and ALIGN_LEFT resolve by view id, so nextIcon needs an id for tvNext to sit under
        // it.
        tvParams2.addRule(RelativeLayout.BELOW, nextIcon.getId());
        tvParams2.addRule(RelativeLayout.ALIGN_LEFT, nextIcon.getId());
        tvNext.setLayoutParams(tvParams2);

        RelativeLayout.LayoutParams tvmParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvmParams3.addRule(RelativeLayout.ALIGN_TOP, nextIcon.getId());
        tvmParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvmParams3.rightMargin = dim.size(6);
        // In portrait the counter lines up with the top of nextIcon at the left; landscape puts it
        // under tvNext, centred.
        tvMediaCount.setLayoutParams(tvmParams3);

        //Video timer
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dim.size(10));
        cParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Positioned above the bottom bar by id, so rlBottom needs an id and must already be a
        // child of rlMain.
        cParams.addRule(RelativeLayout.ABOVE, rlBottom.getId());
        cParams.bottomMargin = dim.size(12);
        flVideoTimer.setLayoutParams(cParams);
        // In a RelativeLayout, children added later draw above earlier ones, so the timer,
        // progress text, shutter and count flash all draw over both bars.
        rlMain.addView(flVideoTimer);

        ViewGroup.LayoutParams tvpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams)tvpParams).addRule(RelativeLayout.ALIGN_LEFT, flVideoTimer.getId());
        ((RelativeLayout.LayoutParams)tvpParams).addRule(RelativeLayout.ABOVE, flVideoTimer.getId());
        // Placed directly above the timer strip and aligned to its left edge.
        tvVideoProgress.setLayoutParams(tvpParams);
        rlMain.addView(tvVideoProgress);

        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dim.size(4));
        ((RelativeLayout.LayoutParams)tvpParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        // LinearLayout params mean the progress bar's parent is a LinearLayout; it fills the width
        // at 4 units high.
        progressBar.setLayoutParams(flParams);
        // flShutter is only re-added here; it keeps its existing layout params.
        rlMain.addView(flShutter);

        // tvMediaCountFlash is optional; it is only attached when a subclass has created it, and
        // goes last so it draws on top of everything.
        if(tvMediaCountFlash != null)
            rlMain.addView(tvMediaCountFlash);
    }

    /**
     * Mirrors the portrait pass with the bars as side columns, top on the left and bottom on the
     * right, and the same removal and re-add order.
     */
    public void initLandscapeLayout(PhotoDimensions dim) {

        isPortrait = false;
        removeViews();

        //Top
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim.size(42.0f),
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlTop.setLayoutParams(params);
        rlMain.addView(rlTop);

        //Bottom
        params = new RelativeLayout.LayoutParams(dim.size(75.0f),
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlBottom.setLayoutParams(params);
        rlMain.addView(rlBottom);

        //Flash Options
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        llFlash.setLayoutParams(params);
        // Vertical orientation stacks the three flash icons down the left column.
        llFlash.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dim.size(30.0f),
                dim.size(30.0f));
        iconParams.bottomMargin = dim.size(7.0f);
        autoFlash.setLayoutParams(iconParams);
        flash.setLayoutParams(iconParams);
        noFlash.setLayoutParams(iconParams);

        highlightFlashMode();

        //Switch Camera
        params = new RelativeLayout.LayoutParams(dim.size(30.0f),
                dim.size(30.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = dim.size(12.0f);
        // In landscape the switch button anchors to the bottom of its parent, centred
        // horizontally.
        if(hasMultipleCameras)
            switchCamera.setLayoutParams(params);

        //Library / Cancel
        params = new RelativeLayout.LayoutParams(dim.size(60.0f),
                dim.size(60.0f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Library/cancel moves to the bottom of the right column, 12 units up from the edge.
        params.bottomMargin = dim.size(12.0f);
        llLibrary.setLayoutParams(params);
        flCancel.setLayoutParams(params);

        if(!hasMedia) {
            llLibrary.setVisibility(View.VISIBLE);
            flCancel.setVisibility(View.GONE);
        } else {
            llLibrary.setVisibility(View.GONE);
            flCancel.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams libraryParams = new LinearLayout.LayoutParams(dim.size(41.0f),
                dim.size(41.0f));
        imgLibrary.setLayoutParams(libraryParams);

        //Capture
        params = new RelativeLayout.LayoutParams(dim.size(56.0f),
                dim.size(56.0f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The capture button is centred and pushed 15 units in from the right instead of up from
        // the bottom.
        params.rightMargin = dim.size(15.0f);
        flCapture.setLayoutParams(params);

        FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(dim.size(52.0f),
                dim.size(52.0f));
        flayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        captureIcon.setLayoutParams(flayoutParams);

        flayoutParams = new FrameLayout.LayoutParams(dim.size(40.0f),
                dim.size(40.0f));
        flayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        cancelIcon.setLayoutParams(flayoutParams);

        flayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        tvCancel.setLayoutParams(flayoutParams);

        //Mode
        params = new RelativeLayout.LayoutParams(dim.size(60.0f),
                dim.size(100.0f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The mode/next slot becomes 60 by 100 units at the top of the right column.
        params.topMargin = dim.size(10.0f);
        llMode.setLayoutParams(params);
        rlNext.setLayoutParams(params);

        if(!hasMedia) {
            llMode.setVisibility(View.VISIBLE);
            rlNext.setVisibility(View.GONE);
        } else {
            rlNext.setVisibility(View.VISIBLE);
            llMode.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams modeIcons = new LinearLayout.LayoutParams(dim.size(45.0f),
                dim.size(45.0f));
        modeIcon.setLayoutParams(modeIcons);
        // Padding is cleared here; the portrait pass leaves whatever padding modeIcon already has.
        modeIcon.setPadding(0, 0, 0, 0);

        ViewGroup.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvMode.setLayoutParams(tvParams);

        RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dim.size(40.0f),
                dim.size(40.0f));
        iParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextIcon.setLayoutParams(iParams);

        RelativeLayout.LayoutParams tvParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams2.addRule(RelativeLayout.BELOW, nextIcon.getId());
        tvParams2.addRule(RelativeLayout.ALIGN_LEFT, nextIcon.getId());
        tvNext.setLayoutParams(tvParams2);

        RelativeLayout.LayoutParams tvmParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvmParams3.addRule(RelativeLayout.BELOW, tvNext.getId());
        tvmParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvmParams3.topMargin = dim.size(3);
        tvMediaCount.setLayoutParams(tvmParams3);

        // The strip's width comes from dim.height minus dim.size(87) and dim.size(54), and it sits
        // at the bottom to the left of the right column.
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams((dim.height-dim.size(87)-dim.size(54)),
                dim.size(10));
        // LEFT_OF resolves by id, so rlBottom needs one here as in portrait.
        cParams.addRule(RelativeLayout.LEFT_OF, rlBottom.getId());
        cParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cParams.rightMargin = dim.size(12);
        cParams.bottomMargin = dim.size(12);
        flVideoTimer.setLayoutParams(cParams);
        rlMain.addView(flVideoTimer);

        ViewGroup.LayoutParams tvpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams)tvpParams).addRule(RelativeLayout.ALIGN_LEFT, flVideoTimer.getId());
        ((RelativeLayout.LayoutParams)tvpParams).addRule(RelativeLayout.ABOVE, flVideoTimer.getId());
        tvVideoProgress.setLayoutParams(tvpParams);
        rlMain.addView(tvVideoProgress);

        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dim.size(4));
        progressBar.setLayoutParams(flParams);
        rlMain.addView(flShutter);

        if(tvMediaCountFlash != null)
            rlMain.addView(tvMediaCountFlash);
    }

    /**
     * Toggles the same pairs the layout methods pick from hasMedia, but leaves hasMedia untouched;
     * the next layout pass recomputes visibility from hasMedia, so callers should keep the two
     * consistent.
     */
    public void showMediaOptions(boolean show) {
        if(show) {
            llLibrary.setVisibility(View.GONE);
            flCancel.setVisibility(View.VISIBLE);

            llMode.setVisibility(View.GONE);
            rlNext.setVisibility(View.VISIBLE);
        } else {
            flCancel.setVisibility(View.GONE);
            llLibrary.setVisibility(View.VISIBLE);

            rlNext.setVisibility(View.GONE);
            llMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles between image and video mode by swapping the capture, mode-icon and label text
     * resources.
     */
    public void switchMode() {
        if(CURRENT_MODE == IMAGE_MODE) {
            captureIcon.setText(2131165383);
            modeIcon.setText(2131165380);
            tvMode.setText(2131165531);
            // Entering video mode from camera 1 first fires the switch button's existing click
            // handler.
            if(currentCameraID == 1)
                switchCamera.performClick();
            // Removing the listener disables camera switching during video mode. The image branch
            // does not reattach one, so a subclass has to set it again if switching should work.
            switchCamera.setOnClickListener(null);
            CURRENT_MODE = VIDEO_MODE;
        } else {
            captureIcon.setText(2131165381);
            modeIcon.setText(2131165382);
            tvMode.setText(2131165637);
            CURRENT_MODE = IMAGE_MODE;
        }
    }

    /**
     * Only the children the layout methods re-add are detached; the controls inside the bars stay
     * attached to their parents.
     */
    public void removeViews() {
        rlMain.removeView(rlTop);
        rlMain.removeView(rlBottom);

        rlMain.removeView(tvVideoProgress);
        rlMain.removeView(flVideoTimer);
        rlMain.removeView(flShutter);

        // The null check matches the optional add in the layout methods.
        if(tvMediaCountFlash != null)
            rlMain.removeView(tvMediaCountFlash);
    }

    /**
     * Shows or hides the chrome based on isRecording and hasMedia, so both flags must be set
     * before calling.
     */
    public void recordingUIChange() {
        if(isRecording) {
            // INVISIBLE keeps the top bar's space, so nothing else shifts while recording.
            rlTop.setVisibility(View.INVISIBLE);

            if(!hasMedia) {
                // The library picker is removed from layout entirely, while the mode control stays
                // INVISIBLE and keeps its slot.
                llLibrary.setVisibility(View.GONE);
                llMode.setVisibility(View.INVISIBLE);
            } else {
                flCancel.setVisibility(View.INVISIBLE);
                rlNext.setVisibility(View.INVISIBLE);
            }

            flVideoTimer.setVisibility(View.VISIBLE);
            tvVideoProgress.setVisibility(View.VISIBLE);

        } else {
            // Stopping restores whichever pair hasMedia selects and hides the timer and progress
            // text again.
            rlTop.setVisibility(View.VISIBLE);

            if(!hasMedia) {
                llLibrary.setVisibility(View.VISIBLE);
                llMode.setVisibility(View.VISIBLE);
            } else {
                flCancel.setVisibility(View.VISIBLE);
                rlNext.setVisibility(View.VISIBLE);
            }

            tvVideoProgress.setVisibility(View.GONE);
            flVideoTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Shared click handler for the three flash icons; it compares v against each field, and any
     * other view falls through to auto.
     */
    public View.OnClickListener FLASH_CLICK = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // mCamera must be open when clicked; getParameters returns a copy that only affects
            // the camera once setParameters is called.
            Camera.Parameters parameters = mCamera.getParameters();
            // A null supported-mode list means the camera reports no flash, so the click does
            // nothing, not even a recolour.
            if(parameters.getSupportedFlashModes() != null) {
                if(v == flash) {
                    // Example: tapping flash on a camera that lists "on" records "on"; if "on" is
                    // missing the recorded mode, and so the highlight, becomes auto.
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
                        currentFlashMode = Camera.Parameters.FLASH_MODE_ON;
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    } else {
                        currentFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                } else if (v == noFlash) {
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        currentFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                } else if (v == autoFlash) {
                    // When auto is unsupported the choice falls back to off.
                    if(parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                        currentFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    } else {
                        currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                } else {
                    currentFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                // A rejected parameter set is logged and ignored, so currentFlashMode and the
                // highlight still move to the new choice.
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                    Log.d(".Photo.Debug.CAMERA", "Unsupported Param: " + e.getMessage());
                }
                highlightFlashMode();
            }
        }
    };

    /**
     * Highlights the button for currentFlashMode, and does so only for cameras other than id 1
     * that report a flash mode.
     */
    public void highlightFlashMode() {
        // For camera 1 this returns without touching colours, so the icons keep their last
        // highlight.
        if(currentCameraID != 1) {
            //Skip when the camera is unavailable or has no flash support
            try {
                // A null flash mode means the camera has no flash. Any exception, including a null
                // or released mCamera, also ends the method before any recolouring.
                if(mCamera.getParameters().getFlashMode() == null)
                    return;
            } catch (Exception e) {
                return;
            }

            String current = currentFlashMode;
            // Exactly one of the three icons gets the accent colour and the other two go white;
            // any other mode string, such as torch, leaves all three colours unchanged.
            switch (current) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    autoFlash.setTextColor(Color.parseColor("#FF68D8B2"));
                    flash.setTextColor(Color.WHITE);
                    noFlash.setTextColor(Color.WHITE);
                    break;

                case Camera.Parameters.FLASH_MODE_ON:
                    flash.setTextColor(Color.parseColor("#FF68D8B2"));
                    noFlash.setTextColor(Color.WHITE);
                    autoFlash.setTextColor(Color.WHITE);
                    break;

                case Camera.Parameters.FLASH_MODE_OFF:
                    noFlash.setTextColor(Color.parseColor("#FF68D8B2"));
                    flash.setTextColor(Color.WHITE);
                    autoFlash.setTextColor(Color.WHITE);
                    break;
            }

            if(null != mCamera) {
                Log.d(".Photo.Debug.CAMERA", "Setting Flash Mode: " + currentFlashMode);
                // getParameters returns a fresh copy each call, so the camera's actual setting is
                // applied only through setParameters, as the click handler does.
                mCamera.getParameters().setFlashMode(currentFlashMode);
            }
        }
    }

    /**
     * Hides the media-count flash once its animation ends; a cancelled animation leaves it
     * visible.
     */
    public Animator.AnimatorListener COUNT_FLASH_LISTENER = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // tvMediaCountFlash must be non-null when this listener is attached to an animation.
            tvMediaCountFlash.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Pins rotation to the current orientation class while still allowing its sensor flip.
     * Example: a portrait device gets SENSOR_PORTRAIT, so upside-down portrait is allowed but
     * landscape is not.
     */
    public void lockOrientation() {
        // Used when the configuration reports neither portrait nor landscape, such as an undefined
        // orientation.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int tempOrientation = getResources().getConfiguration().orientation;
        switch(tempOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
        }
        setRequestedOrientation(orientation);
    }

    /**
     * Hands rotation back to the user's preference, undoing lockOrientation.
     */
    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
