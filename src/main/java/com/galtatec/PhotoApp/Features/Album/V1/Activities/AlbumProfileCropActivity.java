/*
 * Crop screen for a profile picture. It reads the source and destination paths from its intent and
 * loads the image only when both are usable. It crops to a square as wide as the screen, and on
 * save returns the destination path with result code 2003.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Activities.AbstractCropActivity;

public class AlbumProfileCropActivity extends AbstractCropActivity {

    private Runnable INIT = new Runnable() {
        @Override
        public void run() {
            loadImage();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(".Photo.Debug.ProfileCrop", "Album Profile Capture");

        Intent intent = getIntent();
        if(intent == null) {
            // No intent to read the image paths from
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            originalImagePath = intent.getStringExtra("profile_file");
            croppedImagePath = intent.getStringExtra("cropped_profile_file");
            // If either path is missing or rejected by isGoodString, no image is loaded and the
            // activity stays open.
            if(StringUtil.isGoodString(originalImagePath) && StringUtil.isGoodString(croppedImagePath)) {
                Log.d(".Photo.Debug.ProfileCrop", "Orig Image Path: " + originalImagePath + " Cropped Image Path: " + croppedImagePath);
                Run.now(INIT);
            }
        }
    }

    @Override
    protected void setCropSize() {
        w = dw = toolKit.dim.width;
        // Height is the width times 1.0, so the crop is square; a 1080-wide screen gives a 1080 by
        // 1080 crop.
        h = dh = (int) (toolKit.dim.width*1.0F);
    }

    @Override
    protected void onSaved() {
        Intent i = new Intent();
        i.putExtra("cropped_profile_file", croppedImagePath);
        // 2003 is the result code that AlbumProfileSelectImageActivity waits for under request
        // 1003.
        setResult(2003, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
