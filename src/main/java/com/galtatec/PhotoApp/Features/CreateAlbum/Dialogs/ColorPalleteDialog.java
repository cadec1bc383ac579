/*
 * Bottom dialog filling the screen below the status bar, where the user picks a colour from a
 * flower-style colour wheel with a lightness slider and confirms it. onCreate sizes the window,
 * then stacks a black logo bar, the picker, a preview strip and a footer with Cancel and Save
 * inside a white RelativeLayout. The picker's COLOR_SELECTED callback stores each chosen colour in
 * userSelectedColor and repaints the preview. Save passes that value to the ColorSavedListener
 * given at construction and closes the dialog, while Cancel closes it without calling the
 * listener.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Views.ColorPicker.ColorPickerView;
import com.galtatec.Library.Views.ColorPicker.OnColorSelectedListener;
import com.galtatec.Library.Views.ColorPicker.builder.ColorPickerLayoutBuilder;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;

public class ColorPalleteDialog extends SafeDialog {

    private final ToolKit toolKit;
    private final ColorSavedListener listener;

    private ImageView imgLogo;

    private TextView tvCancel, tvSaveColor;

    private LinearLayout colorPicker;
    private LinearLayout llColorPickerContainer, llTitleBar;
    private RelativeLayout rlMain, rlFooter;
    private View selectedColorView;
    /**
     * Starts as white to match the picker's initial colour and the preview's background, so all
     * three agree before any selection.
     */
    private int userSelectedColor = Color.WHITE;
    private Icon leftArrow, rightArrow;

    public ColorPalleteDialog(Context context, ToolKit toolKit, ColorSavedListener listener) {
        super(context);
        this.toolKit = toolKit;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //        Get Window Parameters
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // The window spans the full screen width and the screen height minus the status bar.
        // adjustedHeight is reused below to size each section, so changing it rescales the whole
        // layout.
        lp.width = toolKit.dim.width;
        int adjustedHeight = toolKit.dim.height - toolKit.dim.statusbarHeight;
        lp.height = adjustedHeight;
        // Together with FLAG_DIM_BEHIND, added below, this darkens the content behind the dialog
        // by half.
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setAttributes(lp);
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the window take focus and
        // work with the soft keyboard, and SOFT_INPUT_ADJUST_RESIZE then resizes the window around
        // the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().windowAnimations = 2131558429;



        //        Main Layout
        rlMain = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlMainParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        adjustedHeight);
        rlMain.setLayoutParams(rlMainParams);
        rlMain.setBackgroundColor(Color.WHITE);
        // The root is set as content before its children are added; children added later still
        // show because this same RelativeLayout instance stays attached.
        setContentView(rlMain);



        /** Title Bar With Logo */
        RelativeLayout.LayoutParams rlParams_LayoutTitleBar =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        toolKit.dim.size(38));
        rlParams_LayoutTitleBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams_LayoutTitleBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        llTitleBar = new LinearLayout(getContext());
        // Ids 600 to 603 exist so RelativeLayout rules such as BELOW, RIGHT_OF and LEFT_OF can
        // point at these views, since a view without an id cannot serve as an anchor.
        llTitleBar.setId(600);
        llTitleBar.setGravity(Gravity.CENTER);
        llTitleBar.setOrientation(LinearLayout.HORIZONTAL);
        llTitleBar.setBackgroundColor(Color.BLACK);
        llTitleBar.setLayoutParams(rlParams_LayoutTitleBar);
        rlMain.addView(llTitleBar);

        imgLogo = new ImageView(getContext());
        imgLogo.setImageResource(2130837613);
        imgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgLogo.setLayoutParams(new LinearLayout.LayoutParams(toolKit.dim.size(75), toolKit.dim.size(25)));
        llTitleBar.addView(imgLogo);



        /** Layout Color Picker */
        RelativeLayout.LayoutParams rlParams_ColorPickerLayout =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (adjustedHeight * 0.59));
        // Sections chain BELOW the title bar and then below the picker container, with heights
        // taken as fractions of adjustedHeight. For an adjustedHeight of 1000, the picker gets
        // 590, the preview strip 240 and the footer 110, under the 38-unit title bar.
        rlParams_ColorPickerLayout.addRule(RelativeLayout.BELOW,
                llTitleBar.getId());
        llColorPickerContainer = new LinearLayout(getContext());
        llColorPickerContainer.setId(601);
        llColorPickerContainer.setGravity(Gravity.CENTER);
        llColorPickerContainer.setPadding(
                toolKit.dim.size(10),
                toolKit.dim.size(20),
                toolKit.dim.size(10),
                toolKit.dim.size(10));
        llColorPickerContainer.setLayoutParams(rlParams_ColorPickerLayout);
        rlMain.addView(llColorPickerContainer);

        RelativeLayout.LayoutParams rlParams_colorPicker =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams_colorPicker.addRule(RelativeLayout.CENTER_IN_PARENT);

        // COLOR_SELECTED is already set here because field initialisers run while the dialog is
        // constructed, before onCreate. The builder returns a LinearLayout that is nested in the
        // padded container.
        colorPicker = ColorPickerLayoutBuilder.with(getContext())
                .initialColor(Color.WHITE)
                .lightnessSliderOnly()
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(COLOR_SELECTED)
                .buildLayout();
        // These must be LinearLayout params because the parent is a LinearLayout; the
        // RelativeLayout constants only supply the MATCH_PARENT value.
        colorPicker.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        llColorPickerContainer.addView(colorPicker);



        /** SELECTED COLOR VIEW */
        RelativeLayout.LayoutParams rlParams_SelectedColorView =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (adjustedHeight * 0.24));
        rlParams_SelectedColorView.addRule(RelativeLayout.BELOW, llColorPickerContainer.getId());
        selectedColorView = new View(getContext());
        selectedColorView.setLayoutParams(rlParams_SelectedColorView);
        selectedColorView.setBackgroundColor(Color.WHITE);
        rlMain.addView(selectedColorView);



        /** FOOTER */
        RelativeLayout.LayoutParams rlParams_Footer =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (adjustedHeight * 0.11));
        // The footer is anchored to the bottom edge rather than placed below the preview, so it
        // stays at the bottom whatever the sections above add up to.
        rlParams_Footer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlFooter = new RelativeLayout(getContext());
        rlFooter.setBackgroundColor(Color.parseColor("#345f7f"));
        rlFooter.setLayoutParams(rlParams_Footer);
        rlMain.addView(rlFooter);

        /** LEFT ARROW */
        RelativeLayout.LayoutParams rlParams_LeftArrow =
                new RelativeLayout.LayoutParams(toolKit.dim.size(20),
                        toolKit.dim.size(20));
        rlParams_LeftArrow.rightMargin = toolKit.dim.size(7);
        rlParams_LeftArrow.leftMargin = toolKit.dim.size(12);
        rlParams_LeftArrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams_LeftArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        leftArrow = new Icon(getContext(), 2131165458, Color.WHITE);
        leftArrow.setId(602);
        leftArrow.setLayoutParams(rlParams_LeftArrow);
        rlFooter.addView(leftArrow);

        /** CANCEL BUTTON */
        RelativeLayout.LayoutParams rlParams_cancel =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams_cancel.addRule(RelativeLayout.CENTER_VERTICAL);
        // Cancel sits RIGHT_OF the left arrow and Save sits LEFT_OF the right arrow, so each label
        // is beside its arrow at opposite ends of the footer row.
        rlParams_cancel.addRule(RelativeLayout.RIGHT_OF, leftArrow.getId());
        tvCancel = new TextView(getContext());
        tvCancel.setTextColor(Color.WHITE);
        tvCancel.setTypeface(Font.LIGHT.get(getContext()));
        tvCancel.setGravity(Gravity.CENTER);
        // With COMPLEX_UNIT_PX, the value from toolKit.dim.size is applied as a raw pixel count
        // with no further scaling.
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                toolKit.dim.size(16));
        tvCancel.setText(toolKit.resources.getString(2131165274));
        tvCancel.setLayoutParams(rlParams_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, so the listener is never told and any colour picked is
                // dropped.
                dismiss();
            }
        });
        rlFooter.addView(tvCancel);

        /** RIGHT ARROW*/
        RelativeLayout.LayoutParams rlParams_RightArrow =
                new RelativeLayout.LayoutParams(toolKit.dim.size(25),
                        toolKit.dim.size(25));
        rlParams_RightArrow.rightMargin = toolKit.dim.size(12);
        rlParams_RightArrow.leftMargin = toolKit.dim.size(5);
        rlParams_RightArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams_RightArrow.addRule(RelativeLayout.CENTER_VERTICAL);
        rightArrow = new Icon(getContext(), 2131165508, Color.WHITE);
        rightArrow.setId(603);
        rightArrow.setLayoutParams(rlParams_RightArrow);
        rlFooter.addView(rightArrow);

        /** SAVE COLOR BUTTON */
        RelativeLayout.LayoutParams rlParams_changeColor =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams_changeColor.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams_changeColor.addRule(RelativeLayout.LEFT_OF, rightArrow.getId());
        tvSaveColor = new TextView(getContext());
        tvSaveColor.setTextColor(Color.WHITE);
        tvSaveColor.setTypeface(Font.LIGHT.get(getContext()));
        tvSaveColor.setGravity(Gravity.CENTER);
        tvSaveColor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                toolKit.dim.size(21));
        tvSaveColor.setText(toolKit.resources.getString(2131165615));
        tvSaveColor.setLayoutParams(rlParams_changeColor);
        tvSaveColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving with no colour picked reports the initial white shown in the preview.
                listener.onColorSaved(userSelectedColor);
                dismiss();
            }
        });
        rlFooter.addView(tvSaveColor);
    }

    private OnColorSelectedListener COLOR_SELECTED = new OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            // Each selection overwrites the stored colour, so Save reports the last one picked.
            // The null check covers a callback that arrives before selectedColorView is created
            // later in onCreate.
            userSelectedColor = color;
            if (selectedColorView != null) selectedColorView.setBackgroundColor(color);
        }
    };

    //    region ColorSavedListener

    public interface ColorSavedListener {
        /**
         * Called once per Save with the colour int from the picker, or Color.WHITE if nothing was
         * picked.
         */
        void onColorSaved(int color);
    }

    //    endregion
}
