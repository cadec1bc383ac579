/*
 * Shows a simple screen built in code, a title label and a "Click Save" button, that finishes with
 * RESULT_OK when the button is tapped and with RESULT_CANCELED on back.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;

public class PublishTagActivity extends AbstractActivity {

    LinearLayout llMain;
    Button btnTag;
    TextView lblScreenName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole layout is built in testNav; no layout resource is inflated.
        testNav();

    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the result is in place when the activity finishes.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    protected void testNav() {
        llMain = toolKit.newLinearLayout();
        lblScreenName = toolKit.newTextView();
        llMain.setLayoutParams(LayoutHelper.paramsF(-1, -1));
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);

        btnTag = toolKit.newButton();

        lblScreenName.setText("Publish Tag Guests Activity");
        btnTag.setText("Click Save");

        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });



        llMain.addView(lblScreenName);
        llMain.addView(btnTag);

        // Attached to the content view supplied by toolKit only after both children have been
        // added.
        toolKit.contentView.getContentView().addView(llMain);
    }


}
