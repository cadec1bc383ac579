/*
 * Shows a dimmed, centred dialog of width toolKit.size(300) whose height follows its content. It
 * holds a white ScrollView, with a padded frame inside and a single black text label inside that.
 * onCreate builds the views once, and each onStart copies the details field into the label, so a
 * new value appears the next time the dialog starts.
 */
package com.galtatec.PhotoApp.Common.Views.Dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

/**
 * Scrollable white dialog that shows the details text; details must be set before it is shown.
 */
public class QADetailsDialog extends SafeDialog {
    ToolKit toolKit;
    FrameLayout flMain;
    TextView lblDetails;
    /**
     * Read only in onStart, so a change made while the dialog is showing stays unseen until the
     * next start.
     */
    String details;

    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = toolKit.size(300);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = 2131558427;

        // The label sits inside a frame padded by size(10) at the sides and size(20) at top and
        // bottom, and long text scrolls inside the window.
        scrollView = new ScrollView(toolKit.context);
        scrollView.setBackgroundColor(Color.WHITE);

        flMain = toolKit.newFrameLayout();

        flMain.setPadding(toolKit.size(10), toolKit.size(20), toolKit.size(10), toolKit.size(20));
        flMain.setLayoutParams(LayoutHelper.paramsScroll());

        lblDetails = toolKit.newTextView();

        lblDetails.setTextColor(Color.BLACK);
        lblDetails.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flMain.addView(lblDetails);
        scrollView.addView(flMain);
        setContentView(scrollView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lblDetails.setText(details);
    }

    /**
     * Overridden with an empty body, so calling show() on this type displays nothing.
     */
    @Override
    public void show() {

    }

    /**
     * Only subclasses can create it.
     */
    protected QADetailsDialog(ToolKit toolKit) {
        // toolKit is stored right after the superclass call; onCreate needs it to size the window
        // and build every view.
        super(toolKit.context);
        this.toolKit = toolKit;
    }
}
