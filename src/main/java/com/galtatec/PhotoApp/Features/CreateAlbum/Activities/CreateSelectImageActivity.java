/*
 * Single-image gallery picker that produces a cropped cover photo for an event. A gallery pick in
 * onSelect, or a photo returned by AlbumEventCaptureActivity, is sent to CreateCropPhotoActivity
 * under request 1003 together with an output file from createCroppedFile. When the crop comes back
 * with code 2003, its intent is handed unchanged to this screen's caller. The event_id extra is
 * part of the output file's location, so onCreate reads it before any pick can reach
 * createCroppedFile.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.Media.MediaFileV2;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractSelectImageGalleryActivity;
import com.galtatec.PhotoApp.Common.IO.File.Directories;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventCaptureActivity;

import java.io.File;

public class CreateSelectImageActivity extends  AbstractSelectImageGalleryActivity{

//    region Private Variables

    private String eventId = null;
    private Directories directories;

//    endregion

//    region Abstracts

    @Override
    protected boolean videosEnabled() {
        return false;
    }

    @Override
    protected boolean gifsEnabled() {
        return false;
    }

    /**
     * A limit of one image, single-select mode and no videos or GIFs restrict the base gallery to
     * one still picture per pick.
     */
    @Override
    protected int getMaxImageCount() {
        return 1;
    }

    @Override
    protected boolean isSingleSelect() {
        return true;
    }

    @Override
    protected void onSelect(MediaFileV2 selected) {
        // The output path is worked out here and passed to the crop screen, which writes the
        // cropped image there and returns the path as cropped_file.
        File croppedFile = createCroppedFile();
        Bundle extras = new Bundle();
        extras.putString("cover_file", selected.FILE_PATH);
        extras.putString("cropped_file", croppedFile.getPath());
        startForResult(CreateCropPhotoActivity.class, extras, 1003);
    }

    @Override
    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onFinish() {}

    @Override
    protected boolean showNextButton() {
        return false;
    }

    @Override
    protected int getNextButtonText() {
        return 2131165290;
    }

//    endregion

//    region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getIntent().getStringExtra("event_id");
        directories = new Directories(toolKit.context);
        if(eventId == null) {
            setResult(RESULT_CANCELED);
            finish();
        }

//        Add Camera Button
        if(checkCameraHardware()) {
            // The camera icon is added only when the device reports FEATURE_CAMERA, and it is
            // centred vertically against the right edge of rlHeader.
            final RelativeLayout.LayoutParams rlParams = LayoutHelper.paramsR(toolKit.size(20), toolKit.size(20), 0, 0, toolKit.size(8), 0, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
            iconCamera = new Icon(toolKit.context, 2131165380, Color.WHITE);
            iconCamera.setLayoutParams(rlParams);
            rlHeader.addView(iconCamera);
            iconCamera.setOnClickListener(CAMERA_CLICK);
        }

//        Refresh
        refresh();
    }

    protected boolean checkCameraHardware() {
        return toolKit.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    protected File createCroppedFile() {
        // The location comes from Directories using the current user id and eventId. Its parent
        // directories are created so the crop screen can write there, and mkdirs just returns
        // false when they already exist.
        File cropped = directories.tempCoverPhoto(StaticData.userID(), eventId);
        cropped.getParentFile().mkdirs();
        return cropped;
    }

//    endregion

//    region Camera

    protected View.OnClickListener CAMERA_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startForResult(AlbumEventCaptureActivity.class, 10001);
        }
    };

//    endregion

//    region Activity Result

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(".Photo.Debug.ImageGalleryAlbum", "onActivityResult: Request Code: "+ requestCode + "Result Code: " + resultCode );
        // Two request codes are handled: 10001 from the camera and 1003 from the crop screen. Any
        // other request, or a result code other than 20001 or 2003 respectively (RESULT_CANCELED
        // included), is ignored and this screen stays open.
        switch (requestCode) {
            case 10001:
                switch (resultCode) {
                    case 20001:
                        if(data != null) {
                            // The camera hands back its photo path under cover_file, and that path
                            // is sent on as the crop source exactly as a gallery pick would be.
                            String photoUri = data.getStringExtra("cover_file");
                            File croppedFile = createCroppedFile();
                            Bundle extras = new Bundle();
                            extras.putString("cover_file", photoUri);
                            extras.putString("cropped_file", croppedFile.getPath());
                            startForResult(CreateCropPhotoActivity.class, extras, 1003);
                        }
                        break;
                }
                break;
            case 1003:
                switch (resultCode) {
                    case 2003:
                        // The crop result intent, carrying cropped_file, becomes this activity's
                        // own result with the same code 2003.
                        setResult(2003, data);
                        finish();
                        break;
                }
                break;
        }
    }

//    endregion

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
