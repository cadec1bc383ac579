/*
 * Shows a label with Save and Cancel buttons, all built in testNav and added to the toolKit
 * content view. Save finishes with RESULT_OK and Cancel with RESULT_CANCELED, and both hand the
 * launching intent back as result data. Back finishes with RESULT_CANCELED and no data.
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

public class AlbumEventChooseColorActivity extends AbstractActivity {

    LinearLayout llMain;
    TextView lblScreenName;
    Button btnSave, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // testNav builds every view of this screen after the base onCreate has run.
        testNav();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity, so the caller gets RESULT_CANCELED
        // without data.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    protected void testNav() {
        llMain = toolKit.newLinearLayout();
        lblScreenName = toolKit.newTextView();
        llMain.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);

        btnSave = toolKit.newButton();
        btnCancel = toolKit.newButton();

        lblScreenName.setText("Album Event Choose Color Screen");
        btnSave.setText("Click Save Color");
        btnCancel.setText("Click Cancel");

        // A single listener serves both buttons and tells them apart by identity of the clicked
        // view.
        View.OnClickListener ON_CLICK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == btnSave) {
                    // Returns the intent this activity was started with, so its extras go back to
                    // the caller unchanged.
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
                else if(v == btnCancel) {
                    setResult(Activity.RESULT_CANCELED, getIntent());
                    finish();
                }
            }
        };
        btnSave.setOnClickListener(ON_CLICK);
        btnCancel.setOnClickListener(ON_CLICK);
        llMain.addView(lblScreenName);
        llMain.addView(btnSave);
        llMain.addView(btnCancel);

        // The finished layout is attached last, after all its children have been added.
        toolKit.contentView.getContentView().addView(llMain);
    }
}
