/*
 * Lets the user pick one still image from the gallery, or take one with
 * AlbumProfileCaptureActivity when the device has a camera, and sends either result on to
 * AlbumProfileCropActivity. The crop writes to a fixed per-user file. A successful crop (result
 * 2003) is forwarded unchanged to this activity's caller, which then finishes. Backing out or
 * cancelling returns RESULT_CANCELED.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.app.Activity;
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
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.Icon;

import java.io.File;

public class AlbumProfileSelectImageActivity extends AbstractSelectImageGalleryActivity {

    protected View.OnClickListener CAMERA_CLICK = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Request code 10001 pairs with result 20001 from the capture screen in
            // onActivityResult.
            startForResult(AlbumProfileCaptureActivity.class, 10001);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera icon is added to the header only when the device reports a camera, so without
        // one only the gallery is offered.
        if(checkCameraHardware()) {
            RelativeLayout.LayoutParams rlParams = LayoutHelper.paramsR(toolKit.size(20), toolKit.size(20), 0, 0, toolKit.size(8), 0, new int[] {RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});

            iconCamera = new Icon(toolKit.context, 2131165380, Color.WHITE);
            iconCamera.setLayoutParams(rlParams);

            rlHeader.addView(iconCamera);
            iconCamera.setOnClickListener(CAMERA_CLICK);
        }
        refresh();
    }

    protected boolean checkCameraHardware() {
        return toolKit.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    protected File createCroppedFile() {
        // Every crop targets the same file name in the user's folder, so a new crop replaces the
        // previous file.
        return new File(toolKit.directories().USERS_DIRECTORY.getAbsolutePath() +File.separator+ StaticData.userID() +File.separator+ "cropped_profile_img.jpg");
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected boolean videosEnabled() {
        return false;
    }

    @Override
    protected boolean gifsEnabled() {
        return false;
    }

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
        File croppedFile = createCroppedFile();
        Bundle bundle = new Bundle();
        bundle.putString("profile_file", selected.FILE_PATH);
        bundle.putString("cropped_profile_file", croppedFile.getPath());
        // A gallery pick goes straight to cropping under request 1003. The chosen path is the
        // source and the fixed cropped file is the destination.
        startForResult(AlbumProfileCropActivity.class, bundle, 1003);
    }

    @Override
    protected void onCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onFinish() {

    }

    @Override
    protected boolean showNextButton() {
        return false;
    }

    @Override
    protected int getNextButtonText() {
        return 2131165290;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(".Photo.Debug.ImageGalleryAlbum", "onActivityResult: Request Code: " + requestCode + "Result Code: " + resultCode);
        switch (requestCode) {
            // A successful crop passes its intent, which holds cropped_profile_file, back to the
            // caller. Any other crop result, including a back press, leaves this gallery open.
            case 1003:
                switch(resultCode) {
                    case 2003:
                        setResult(2003, data);
                        finish();
                        break;
                }
                break;
            case 10001:
                switch(resultCode) {
                    case 20001:
                        // A captured photo goes through the same crop flow as a gallery pick. If
                        // the capture returned no data, nothing happens and the gallery stays
                        // open.
                        if(data != null) {
                            String originalFile = data.getStringExtra("profile_file");

                            File croppedFile = createCroppedFile();
                            Bundle bundle = new Bundle();
                            bundle.putString("profile_file", originalFile);
                            bundle.putString("cropped_profile_file", croppedFile.getPath());
                            startForResult(AlbumProfileCropActivity.class, bundle, 1003);
                        }
                }
                break;
        }
    }
}
