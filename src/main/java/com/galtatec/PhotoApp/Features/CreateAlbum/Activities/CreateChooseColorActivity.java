/*
 * Shows a screen built in code with a label and Save and Cancel buttons, and reports the choice to
 * whichever activity started it for a result. onCreate hands all view building to testNav. Save
 * returns RESULT_OK and Cancel returns RESULT_CANCELED, each with the launching intent as data,
 * while the back key returns RESULT_CANCELED with no data.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;

public class CreateChooseColorActivity extends AbstractActivity {

    TextView lblScreenName;
    Button btnSave, btnCancel;
    LinearLayout llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testNav();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not see the cancel code.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    protected void testNav() {
        llMain = toolKit.newLinearLayout();
        lblScreenName = toolKit.newTextView();

        llMain.setLayoutParams(LayoutHelper.paramsF(-1, -1));
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);

        btnSave = toolKit.newButton();
        btnCancel = toolKit.newButton();

        lblScreenName.setText("Create Event Choose Color Screen");
        btnSave.setText("Click Save Color");
        btnCancel.setText("Click Cancel");

        // One listener serves both buttons and tells them apart by reference equality with the
        // fields, so a click from any other view does nothing.
        View.OnClickListener ON_CLICK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnSave) {
                    // getIntent is returned as the result data, so the caller gets back the extras
                    // it sent.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else if (v == btnCancel) {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            }
        };

        btnSave.setOnClickListener(ON_CLICK);
        btnCancel.setOnClickListener(ON_CLICK);

        llMain.addView(lblScreenName);
        llMain.addView(btnSave);
        llMain.addView(btnCancel);

        toolKit.contentView.getContentView().addView(llMain);
    }

}
