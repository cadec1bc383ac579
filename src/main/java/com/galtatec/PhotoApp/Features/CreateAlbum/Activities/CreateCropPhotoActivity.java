/*
 * Crop step of cover-photo selection. It takes the source path from the cover_file extra and the
 * output path from cropped_file, and lets AbstractCropActivity load and crop the image at a 2:1
 * size. On save it returns result code 2003 with the output path, while a missing intent or the
 * back key returns RESULT_CANCELED.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Activities.AbstractCropActivity;

public class CreateCropPhotoActivity extends AbstractCropActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent i = getIntent();
        if(i == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            originalImagePath = i.getStringExtra("cover_file");
            croppedImagePath = i.getStringExtra("cropped_file");
            // The image is loaded only when StringUtil.isGoodString accepts both paths; otherwise
            // INIT never runs.
            if(StringUtil.isGoodString(originalImagePath) && StringUtil.isGoodString(croppedImagePath)) {
                Log.d(".Photo.Debug.CreateCrop", "Orig Image Path: " + originalImagePath + " Cropped Image Path: " + croppedImagePath);
                Run.now(INIT);
            }
        }
    }

//    Abstracts

    @Override
    protected void setCropSize() {
        // Width is the full screen width and height is half of it, so a 1080-pixel-wide screen
        // gives a 1080 by 540 crop.
        w = dw = toolKit.dim.width;
        h = dh = (int) (toolKit.dim.width * 0.5f);
    }

    @Override
    protected void onSaved() {
        final Intent i = new Intent();
        i.putExtra("cropped_file", croppedImagePath);
        // 2003 is the code CreateSelectImageActivity waits for on request 1003 before passing this
        // intent on.
        setResult(2003, i);
        finish();
    }
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

//    region Private Methods

    private Runnable INIT = new Runnable() {
        @Override
        public void run() {
            loadImage();
        }
    };

    //    endregion
}
