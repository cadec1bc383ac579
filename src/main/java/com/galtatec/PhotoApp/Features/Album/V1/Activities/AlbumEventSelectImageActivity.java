/*
 * Shows a label and a Select Image button built in testNav and added to the toolKit content view.
 * Tapping the button finishes with RESULT_OK and returns the launching intent as the result data.
 * Back finishes with RESULT_CANCELED and no data.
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

public class AlbumEventSelectImageActivity extends AbstractActivity {

    LinearLayout llMain;
    TextView lblScreenName;
    Button btnCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // testNav creates and attaches all views once the base onCreate has returned.
        testNav();
    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result before super finishes the activity, so the caller receives no
        // data.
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

        lblScreenName.setText("Album Event Select Image Screen");
        btnCapture.setText("Select Image");

        View.OnClickListener ON_CLICK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener acts only when the clicked view is btnCapture itself.
                if(v == btnCapture) {
                    // The launching intent is returned as the result data, so its extras come back
                    // to the caller as they were.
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
