/*
 * Builds its screen in code: a black ScrollView holding one white TextView with the terms string,
 * padded and sized through the toolkit's scaling, and added to the shared content view.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.R;

/**
 * Shows the terms of service text; back returns to the welcome screen.
 */
public class LaunchTOSActivity extends AbstractActivity {

    //<editor-fold desc="Views">
    protected ScrollView scrollView;
    protected TextView tvTerms;
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrollView = new ScrollView(this);
        // Fills the content view, and the text inside scrolls when it is longer than the screen.
        scrollView.setLayoutParams(LayoutHelper.paramsFMatchMatch());
        scrollView.setBackgroundColor(Color.BLACK);

        tvTerms = new TextView(this);
        tvTerms.setLayoutParams(LayoutHelper.paramsScroll());
        // Padding and text size go through toolKit.size, so 16 and 14 are scaled values rather
        // than raw pixels.
        tvTerms.setPadding(toolKit.size(16), toolKit.size(16), toolKit.size(16), toolKit.size(16));
        tvTerms.setTextColor(Color.WHITE);
        tvTerms.setTypeface(Font.LIGHT.get(toolKit.context));
        tvTerms.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(14));
        tvTerms.setText(R.string.terms_of_service_text);
        scrollView.addView(tvTerms);

        // Added to the toolkit's content view rather than set with setContentView.
        toolKit.contentView.getContentView().addView(scrollView);
    }
    //</editor-fold>
}
