/*
 * Shows a label and one button built in testNav and added to the toolKit content view. Tapping the
 * button finishes with RESULT_OK and returns the launching intent as the result data. Back
 * finishes with RESULT_CANCELED and no data.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;

public class AlbumEventCropActivity extends AbstractActivity {

    LinearLayout llMain;
    TextView lblScreenName;
    Button btnCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // testNav builds the whole view tree after the base onCreate has run.
        testNav();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so back reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    protected void testNav() {
        llMain = toolKit.newLinearLayout();
        lblScreenName = toolKit.newTextView();
        llMain.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);

        btnCapture = toolKit.newButton();

        lblScreenName.setText("Album Event Crop Image Screen");
        btnCapture.setText("Click Crop Image");

        View.OnClickListener ON_CLICK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the crop button is handled; the check by identity means clicks from any
                // other view are ignored.
                if(v == btnCapture) {
                    // Hands the starting intent back so its extras reach the caller as result
                    // data.
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            }
        };
        btnCapture.setOnClickListener(ON_CLICK);
        llMain.addView(lblScreenName);
        llMain.addView(btnCapture);

        toolKit.contentView.getContentView().addView(llMain);
    }
}
