/*
 * Builds an image-editing toolbar in code and turns taps on it into calls on a
 * FilterOptionsListener. This view holds one child at a time. That child is either a horizontal
 * scroller, showing the row of main tools or the row of filter thumbnails, or a slider panel in
 * the scroller's place for saturation, brightness and contrast. Click listeners swap these
 * children. The single SeekBar gets a different change listener for each tool; it scales progress
 * into the float sent to the callback and stores it, so the slider reopens where it was left. A
 * readiness flag set from outside gates Back, Rotate, Paint and the three slider tools, but not
 * opening the filter row, the filter buttons or closing the slider.
 */
package com.galtatec.PhotoApp.Features.Publish.V1.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Views.RoundedCornerDrawable;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.R;

/**
 * The only constructor takes a ToolKit and a listener rather than a Context and AttributeSet, so
 * this view can only be created in code, not inflated from XML.
 */
public class FilterOptionsView extends LinearLayout {
    /**
     * Receives every user action; it is never null-checked, so a null listener fails on the first
     * tap that reaches it.
     */
    private final FilterOptionsListener mCallback;
    /**
     * Supplies the Context passed to the superclass and converts the layout numbers used below
     * into sizes; its results are also fed to setTextSize as pixels.
     */
    private final ToolKit toolKit;

    /**
     * While tiles are shown this is this view's only child, and it hosts exactly one of
     * llMainOptions or llFilterOptions at a time.
     */
    private HorizontalScrollView scrollFilters;
    /**
     * Attached to scrollFilters from construction; FILTERS detaches it and MAIN puts it back.
     */
    private LinearLayout llMainOptions;
    /**
     * Built at construction but attached only while the filter row is open.
     */
    private LinearLayout llFilterOptions;

    private FrameLayout flFilter;
    private LinearLayout btnFilter;
    private Icon iconFilter;
    private TextView tvFilter;

    private FrameLayout flRotate;
    private LinearLayout btnRotate;
    private Icon iconRotate;
    private TextView tvRotate;

    private FrameLayout flPaint;
    private LinearLayout btnPaint;
    private Icon iconPaint;
    private TextView tvPaint;

    private FrameLayout flSaturate;
    private LinearLayout btnSaturate;
    private Icon iconSaturate;
    private TextView tvSaturate;

    private FrameLayout flBrightness;
    private LinearLayout btnBrightness;
    private Icon iconBrightness;
    private TextView tvBrightness;

    private FrameLayout flContrast;
    private LinearLayout btnContrast;
    private Icon iconContrast;
    private TextView tvContrast;

    private LinearLayout btnBack;
    private FrameLayout flBack;
    private Icon iconBack;
    private TextView tvBack;

    private LinearLayout btnGreyScale;
    private ImageView imgGreyScale;
    private TextView tvGreyScale;

    private LinearLayout btnSepia;
    private ImageView imgSepia;
    private TextView tvSepia;

    private LinearLayout btnInvert;
    private TextView tvInvert;
    private ImageView imgInvert;

    private LinearLayout btnAlphaPink;
    private ImageView imgAlphaPink;
    private TextView tvAlphaPink;

    private LinearLayout btnAlphaBlue;
    private TextView tvAlphaBlue;
    private ImageView imgAlphaBlue;

    private LinearLayout btnGreenFilter;
    private TextView tvGreenFilter;
    private ImageView imgGreenFilter;

    private LinearLayout btnCircleCrop;
    private TextView tvCircleCrop;
    private ImageView imgCircleCrop;

    private LinearLayout btnBinary;
    private ImageView imgBinary;
    private TextView tvBinary;

    private LinearLayout btnVignFilter;
    private ImageView imgVignFilter;
    private TextView tvVignFilter;

    private LinearLayout btnVintageFilter;
    private TextView tvVintageFilter;
    private ImageView imgVintageFilter;

    /**
     * Takes the place of scrollFilters in this view while a slider tool is open; HIDE_SLIDER swaps
     * them back.
     */
    private LinearLayout llSlider;
    /**
     * One SeekBar serves saturation, brightness and contrast; which value it edits depends on the
     * change listener installed by the last tool opened.
     */
    private SeekBar slider;
    private Icon iconExitSlider;

    /**
     * Saturation starts at 0 and brightness and contrast at 1, which is the slider midpoint once
     * scaled; the change handlers later overwrite these with the scaled values they send.
     */
    private float saturation = 0;
    private float brightness = 1;
    private float contrast = 1;
    /**
     * Cumulative rotation that only ever takes 0, 90, 180 or 270.
     */
    private int rotateDegree = 0;

    /**
     * Starts false, so the gated buttons do nothing until the owner calls
     * setAreFiltersReady(true).
     */
    private boolean filtersReady = false;

    public FilterOptionsView(ToolKit toolKit, FilterOptionsListener callback) {
        // The toolkit's context becomes this view's context, and getContext() below returns it for
        // every child view.
        super(toolKit.context);
        this.toolKit = toolKit;
        mCallback = callback;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        //SETUP OPTIONS
        scrollFilters = new HorizontalScrollView(getContext());
        // Fill-viewport stretches the row to the scroller's width when the tiles are narrower, so
        // the row's CENTER gravity centres them; a wider row scrolls instead.
        scrollFilters.setFillViewport(true);
        scrollFilters.setHorizontalScrollBarEnabled(false);
        scrollFilters.setPadding(toolKit.size(7), 0, toolKit.size(7), 0);
        scrollFilters.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // At this point only the main options row is reachable; the slider panel and filter row
        // stay detached.
        addView(scrollFilters);

        llMainOptions = new LinearLayout(getContext());
        llMainOptions.setGravity(Gravity.CENTER);
        llMainOptions.setOrientation(LinearLayout.HORIZONTAL);
        llMainOptions.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollFilters.addView(llMainOptions);

        // Must exist before initSlider runs, because that method adds the SeekBar and close icon
        // into it.
        llSlider = new LinearLayout(getContext());
        llSlider.setOrientation(HORIZONTAL);
        llSlider.setGravity(Gravity.CENTER_VERTICAL);
        llSlider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initSlider();

        llFilterOptions = new LinearLayout(getContext());
        llFilterOptions.setGravity(Gravity.CENTER);
        llFilterOptions.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the scroller scroll when the eleven tiles overflow the screen.
        llFilterOptions.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The click-listener fields such as FILTERS and MAIN are assigned by field initializers,
        // which Java runs before this constructor body, so they are already non-null when the init
        // methods attach them.
        initMainOptions();
        initFilterOptions();
    }

    /**
     * Adds six tiles to llMainOptions, each a vertical LinearLayout holding a rounded
     * accent-coloured frame with a centred icon and a text label; the tile order here is the
     * on-screen order.
     */
    private void initMainOptions() {
        // One LayoutParams object is shared by all six tiles, so changing it later resizes every
        // tile at once.
        LinearLayout.LayoutParams llBtnParams = new LinearLayout.LayoutParams(toolKit.size(60), toolKit.size(75));
        llBtnParams.rightMargin = toolKit.size(7);

        //FILTERS BUTTON
        btnFilter = new LinearLayout(getContext());
        btnFilter.setOrientation(LinearLayout.VERTICAL);
        btnFilter.setGravity(Gravity.CENTER_HORIZONTAL);
        btnFilter.setLayoutParams(llBtnParams);
        // Opening the filter row is not gated by filtersReady, unlike the other main tools.
        btnFilter.setOnClickListener(FILTERS);
        llMainOptions.addView(btnFilter);

        // The 60-high frame inside a 75-high tile leaves the remaining 15 for the label.
        LinearLayout.LayoutParams llFrameParams = new LinearLayout.LayoutParams(toolKit.size(60), toolKit.size(60));
        flFilter = new FrameLayout(getContext());
        // Each tile gets its own RoundedCornerDrawable instance, so tiles do not share drawable
        // state.
        flFilter.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flFilter.setLayoutParams(llFrameParams);
        btnFilter.addView(flFilter);

        FrameLayout.LayoutParams flIconParams = new FrameLayout.LayoutParams(toolKit.size(40), toolKit.size(40));
        // Centre gravity places the 40-square icon in the middle of the 60-square frame.
        flIconParams.gravity = Gravity.CENTER;
        iconFilter = new Icon(getContext(), R.string.ic_magic, Color.WHITE);
        iconFilter.setLayoutParams(flIconParams);
        flFilter.addView(iconFilter);

        tvFilter = new TextView(getContext());
        tvFilter.setGravity(Gravity.CENTER);
        tvFilter.setTypeface(Font.LIGHT.get(getContext()));
        // The text size is given in COMPLEX_UNIT_PX, so the toolkit's number is used directly as
        // pixels.
        tvFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvFilter.setTextColor(Color.WHITE);
        tvFilter.setText("Filters");
        btnFilter.addView(tvFilter);

        //ROTATE BUTTON
        btnRotate  = new LinearLayout(getContext());
        btnRotate.setOrientation(LinearLayout.VERTICAL);
        btnRotate.setGravity(Gravity.CENTER_HORIZONTAL);
        btnRotate.setLayoutParams(llBtnParams);
        // Rotation runs only once filtersReady is true; see ROTATE_CLICK.
        btnRotate.setOnClickListener(ROTATE_CLICK);
        llMainOptions.addView(btnRotate);

        flRotate = new FrameLayout(getContext());
        flRotate.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flRotate.setLayoutParams(llFrameParams);
        btnRotate.addView(flRotate);

        iconRotate = new Icon(getContext(), R.string.ic_rotate_2, Color.WHITE);
        iconRotate.setLayoutParams(flIconParams);
        flRotate.addView(iconRotate);

        tvRotate = new TextView(getContext());
        tvRotate.setGravity(Gravity.CENTER);
        tvRotate.setTypeface(Font.LIGHT.get(getContext()));
        tvRotate.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvRotate.setTextColor(Color.WHITE);
        tvRotate.setText("Rotate");
        btnRotate.addView(tvRotate);

        //PAINT BUTTON
        btnPaint  = new LinearLayout(getContext());
        btnPaint.setOrientation(LinearLayout.VERTICAL);
        btnPaint.setGravity(Gravity.CENTER_HORIZONTAL);
        btnPaint.setLayoutParams(llBtnParams);
        btnPaint.setOnClickListener(PAINT);
        llMainOptions.addView(btnPaint);

        flPaint = new FrameLayout(getContext());
        flPaint.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flPaint.setLayoutParams(llFrameParams);
        btnPaint.addView(flPaint);

        iconPaint = new Icon(getContext(), R.string.ic_lightbulb, Color.WHITE);
        iconPaint.setLayoutParams(flIconParams);
        flPaint.addView(iconPaint);

        tvPaint = new TextView(getContext());
        tvPaint.setGravity(Gravity.CENTER);
        tvPaint.setTypeface(Font.LIGHT.get(getContext()));
        tvPaint.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvPaint.setTextColor(Color.WHITE);
        tvPaint.setText("Paint");
        btnPaint.addView(tvPaint);

        //SATURATE BUTTON
        btnSaturate  = new LinearLayout(getContext());
        btnSaturate.setOrientation(LinearLayout.VERTICAL);
        btnSaturate.setGravity(Gravity.CENTER_HORIZONTAL);
        btnSaturate.setLayoutParams(llBtnParams);
        btnSaturate.setOnClickListener(SATURATE);
        llMainOptions.addView(btnSaturate);

        flSaturate = new FrameLayout(getContext());
        flSaturate.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flSaturate.setLayoutParams(llFrameParams);
        btnSaturate.addView(flSaturate);

        iconSaturate = new Icon(getContext(), R.string.ic_sun_2, Color.WHITE);
        iconSaturate.setLayoutParams(flIconParams);
        flSaturate.addView(iconSaturate);

        tvSaturate = new TextView(getContext());
        tvSaturate.setGravity(Gravity.CENTER);
        tvSaturate.setTypeface(Font.LIGHT.get(getContext()));
        tvSaturate.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvSaturate.setTextColor(Color.WHITE);
        tvSaturate.setText("Saturate");
        btnSaturate.addView(tvSaturate);

        //BRIGHTNESS BUTTON
        btnBrightness  = new LinearLayout(getContext());
        btnBrightness.setOrientation(LinearLayout.VERTICAL);
        btnBrightness.setGravity(Gravity.CENTER_HORIZONTAL);
        btnBrightness.setLayoutParams(llBtnParams);
        btnBrightness.setOnClickListener(BRIGHTNESS);
        llMainOptions.addView(btnBrightness);

        flBrightness = new FrameLayout(getContext());
        flBrightness.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flBrightness.setLayoutParams(llFrameParams);
        btnBrightness.addView(flBrightness);

        iconBrightness = new Icon(getContext(), R.string.ic_sun, Color.WHITE);
        iconBrightness.setLayoutParams(flIconParams);
        flBrightness.addView(iconBrightness);

        tvBrightness = new TextView(getContext());
        tvBrightness.setGravity(Gravity.CENTER);
        tvBrightness.setTypeface(Font.LIGHT.get(getContext()));
        tvBrightness.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvBrightness.setTextColor(Color.WHITE);
        tvBrightness.setText("Brightness");
        btnBrightness.addView(tvBrightness);

        //CONTRAST BUTTON
        btnContrast  = new LinearLayout(getContext());
        btnContrast.setOrientation(LinearLayout.VERTICAL);
        btnContrast.setGravity(Gravity.CENTER_HORIZONTAL);
        btnContrast.setLayoutParams(llBtnParams);
        btnContrast.setOnClickListener(CONTRAST);
        llMainOptions.addView(btnContrast);

        flContrast = new FrameLayout(getContext());
        flContrast.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flContrast.setLayoutParams(llFrameParams);
        btnContrast.addView(flContrast);

        iconContrast = new Icon(getContext(), R.string.ic_contrast_brightness, Color.WHITE);
        iconContrast.setLayoutParams(flIconParams);
        flContrast.addView(iconContrast);

        tvContrast = new TextView(getContext());
        tvContrast.setGravity(Gravity.CENTER);
        tvContrast.setTypeface(Font.LIGHT.get(getContext()));
        tvContrast.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvContrast.setTextColor(Color.WHITE);
        tvContrast.setText("Contrast");
        btnContrast.addView(tvContrast);
    }

    /**
     * Fills llFilterOptions with a Back tile followed by ten filter tiles; the filter tiles show
     * an ImageView instead of an icon frame, and setThumbs fills them later.
     */
    private void initFilterOptions() {
        // As in the main row, these params are shared by every tile in this row.
        LinearLayout.LayoutParams llBtnParams = new LinearLayout.LayoutParams(toolKit.size(60), toolKit.size(75));
        llBtnParams.rightMargin = toolKit.size(7);

        btnBack = new LinearLayout(getContext());
        btnBack.setOrientation(LinearLayout.VERTICAL);
        btnBack.setGravity(Gravity.CENTER_HORIZONTAL);
        btnBack.setLayoutParams(llBtnParams);
        // MAIN returns to the main row only when filtersReady is true, so until then the filter
        // row cannot be left.
        btnBack.setOnClickListener(MAIN);
        llFilterOptions.addView(btnBack);

        LinearLayout.LayoutParams llFrameParams = new LinearLayout.LayoutParams(toolKit.size(60), toolKit.size(60));
        flBack = new FrameLayout(getContext());
        flBack.setBackground(RoundedCornerDrawable.solid(Color.parseColor("#FF68D8B2"), toolKit.dim.size(4)));
        flBack.setLayoutParams(llFrameParams);
        btnBack.addView(flBack);

        // The back arrow is drawn at 30 square, smaller than the 40-square icons of the main row.
        FrameLayout.LayoutParams flIconParams = new FrameLayout.LayoutParams(toolKit.size(30), toolKit.size(30));
        flIconParams.gravity = Gravity.CENTER;
        iconBack = new Icon(getContext(), R.string.ic_keyboard_arrow_left, Color.WHITE);
        iconBack.setLayoutParams(flIconParams);
        flBack.addView(iconBack);

        tvBack = new TextView(getContext());
        tvBack.setGravity(Gravity.CENTER);
        tvBack.setTypeface(Font.LIGHT.get(getContext()));
        tvBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvBack.setTextColor(Color.WHITE);
        tvBack.setText("Back");
        btnBack.addView(tvBack);

        //GREY SCALE
        btnGreyScale  = new LinearLayout(getContext());
        btnGreyScale.setOrientation(LinearLayout.VERTICAL);
        btnGreyScale.setGravity(Gravity.CENTER_HORIZONTAL);
        btnGreyScale.setLayoutParams(llBtnParams);
        btnGreyScale.setOnClickListener(GREY_SCALE);
        llFilterOptions.addView(btnGreyScale);

        imgGreyScale = new ImageView(getContext());
        // CENTER_CROP fills the whole square from any thumbnail shape, and the white rounded
        // background shows until a bitmap is set.
        imgGreyScale.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgGreyScale.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgGreyScale.setLayoutParams(llFrameParams);
        btnGreyScale.addView(imgGreyScale);

        tvGreyScale = new TextView(getContext());
        tvGreyScale.setGravity(Gravity.CENTER);
        tvGreyScale.setTypeface(Font.LIGHT.get(getContext()));
        tvGreyScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvGreyScale.setTextColor(Color.WHITE);
        tvGreyScale.setText("Grey");
        btnGreyScale.addView(tvGreyScale);

        //SEPIA
        btnSepia  = new LinearLayout(getContext());
        btnSepia.setOrientation(LinearLayout.VERTICAL);
        btnSepia.setGravity(Gravity.CENTER_HORIZONTAL);
        btnSepia.setLayoutParams(llBtnParams);
        btnSepia.setOnClickListener(SEPIA);
        llFilterOptions.addView(btnSepia);

        imgSepia = new ImageView(getContext());
        imgSepia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgSepia.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgSepia.setLayoutParams(llFrameParams);
        btnSepia.addView(imgSepia);

        tvSepia = new TextView(getContext());
        tvSepia.setGravity(Gravity.CENTER);
        tvSepia.setTypeface(Font.LIGHT.get(getContext()));
        tvSepia.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvSepia.setTextColor(Color.WHITE);
        tvSepia.setText("Sepia");
        btnSepia.addView(tvSepia);

        //BINARY
        btnBinary  = new LinearLayout(getContext());
        btnBinary.setOrientation(LinearLayout.VERTICAL);
        btnBinary.setGravity(Gravity.CENTER_HORIZONTAL);
        btnBinary.setLayoutParams(llBtnParams);
        btnBinary.setOnClickListener(BINARY);
        llFilterOptions.addView(btnBinary);

        imgBinary = new ImageView(getContext());
        imgBinary.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgBinary.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgBinary.setLayoutParams(llFrameParams);
        btnBinary.addView(imgBinary);

        tvBinary = new TextView(getContext());
        tvBinary.setGravity(Gravity.CENTER);
        tvBinary.setTypeface(Font.LIGHT.get(getContext()));
        tvBinary.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvBinary.setTextColor(Color.WHITE);
        tvBinary.setText("Binary");
        btnBinary.addView(tvBinary);

        //INVERT
        btnInvert  = new LinearLayout(getContext());
        btnInvert.setOrientation(LinearLayout.VERTICAL);
        btnInvert.setGravity(Gravity.CENTER_HORIZONTAL);
        btnInvert.setLayoutParams(llBtnParams);
        btnInvert.setOnClickListener(INVERT);
        llFilterOptions.addView(btnInvert);

        imgInvert = new ImageView(getContext());
        imgInvert.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgInvert.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgInvert.setLayoutParams(llFrameParams);
        btnInvert.addView(imgInvert);

        tvInvert = new TextView(getContext());
        tvInvert.setGravity(Gravity.CENTER);
        tvInvert.setTypeface(Font.LIGHT.get(getContext()));
        tvInvert.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvInvert.setTextColor(Color.WHITE);
        tvInvert.setText("Invert");
        btnInvert.addView(tvInvert);

        //AlphaBlue
        btnAlphaBlue  = new LinearLayout(getContext());
        btnAlphaBlue.setOrientation(LinearLayout.VERTICAL);
        btnAlphaBlue.setGravity(Gravity.CENTER_HORIZONTAL);
        btnAlphaBlue.setLayoutParams(llBtnParams);
        btnAlphaBlue.setOnClickListener(ALPHA_BLUE);
        llFilterOptions.addView(btnAlphaBlue);

        imgAlphaBlue = new ImageView(getContext());
        imgAlphaBlue.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgAlphaBlue.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgAlphaBlue.setLayoutParams(llFrameParams);
        btnAlphaBlue.addView(imgAlphaBlue);

        tvAlphaBlue = new TextView(getContext());
        tvAlphaBlue.setGravity(Gravity.CENTER);
        tvAlphaBlue.setTypeface(Font.LIGHT.get(getContext()));
        tvAlphaBlue.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvAlphaBlue.setTextColor(Color.WHITE);
        tvAlphaBlue.setText("AlphaBlue");
        btnAlphaBlue.addView(tvAlphaBlue);

        //AlphaPink
        btnAlphaPink  = new LinearLayout(getContext());
        btnAlphaPink.setOrientation(LinearLayout.VERTICAL);
        btnAlphaPink.setGravity(Gravity.CENTER_HORIZONTAL);
        btnAlphaPink.setLayoutParams(llBtnParams);
        btnAlphaPink.setOnClickListener(ALPHA_PINK);
        llFilterOptions.addView(btnAlphaPink);

        imgAlphaPink = new ImageView(getContext());
        imgAlphaPink.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgAlphaPink.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgAlphaPink.setLayoutParams(llFrameParams);
        btnAlphaPink.addView(imgAlphaPink);

        tvAlphaPink = new TextView(getContext());
        tvAlphaPink.setGravity(Gravity.CENTER);
        tvAlphaPink.setTypeface(Font.LIGHT.get(getContext()));
        tvAlphaPink.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvAlphaPink.setTextColor(Color.WHITE);
        tvAlphaPink.setText("AlphaPink");
        btnAlphaPink.addView(tvAlphaPink);

        //GreenFilter
        btnGreenFilter  = new LinearLayout(getContext());
        btnGreenFilter.setOrientation(LinearLayout.VERTICAL);
        btnGreenFilter.setGravity(Gravity.CENTER_HORIZONTAL);
        btnGreenFilter.setLayoutParams(llBtnParams);
        btnGreenFilter.setOnClickListener(GREEN_FILTER);
        llFilterOptions.addView(btnGreenFilter);

        imgGreenFilter = new ImageView(getContext());
        imgGreenFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgGreenFilter.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgGreenFilter.setLayoutParams(llFrameParams);
        btnGreenFilter.addView(imgGreenFilter);

        tvGreenFilter = new TextView(getContext());
        tvGreenFilter.setGravity(Gravity.CENTER);
        tvGreenFilter.setTypeface(Font.LIGHT.get(getContext()));
        tvGreenFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvGreenFilter.setTextColor(Color.WHITE);
        tvGreenFilter.setText("Green");
        btnGreenFilter.addView(tvGreenFilter);

        //CircleCrop
        btnCircleCrop  = new LinearLayout(getContext());
        btnCircleCrop.setOrientation(LinearLayout.VERTICAL);
        btnCircleCrop.setGravity(Gravity.CENTER_HORIZONTAL);
        btnCircleCrop.setLayoutParams(llBtnParams);
        btnCircleCrop.setOnClickListener(CIRCLE_CROP);
        llFilterOptions.addView(btnCircleCrop);

        imgCircleCrop = new ImageView(getContext());
        imgCircleCrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCircleCrop.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgCircleCrop.setLayoutParams(llFrameParams);
        btnCircleCrop.addView(imgCircleCrop);

        tvCircleCrop = new TextView(getContext());
        tvCircleCrop.setGravity(Gravity.CENTER);
        tvCircleCrop.setTypeface(Font.LIGHT.get(getContext()));
        tvCircleCrop.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvCircleCrop.setTextColor(Color.WHITE);
        tvCircleCrop.setText("Circle Crop");
        btnCircleCrop.addView(tvCircleCrop);

        //Vignette
        btnVignFilter  = new LinearLayout(getContext());
        btnVignFilter.setOrientation(LinearLayout.VERTICAL);
        btnVignFilter.setGravity(Gravity.CENTER_HORIZONTAL);
        btnVignFilter.setLayoutParams(llBtnParams);
        btnVignFilter.setOnClickListener(VIGNETTE);
        llFilterOptions.addView(btnVignFilter);

        imgVignFilter = new ImageView(getContext());
        imgVignFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgVignFilter.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgVignFilter.setLayoutParams(llFrameParams);
        btnVignFilter.addView(imgVignFilter);

        tvVignFilter = new TextView(getContext());
        tvVignFilter.setGravity(Gravity.CENTER);
        tvVignFilter.setTypeface(Font.LIGHT.get(getContext()));
        tvVignFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvVignFilter.setTextColor(Color.WHITE);
        tvVignFilter.setText("Vignette");
        btnVignFilter.addView(tvVignFilter);

        //VintageFilter
        btnVintageFilter  = new LinearLayout(getContext());
        btnVintageFilter.setOrientation(LinearLayout.VERTICAL);
        btnVintageFilter.setGravity(Gravity.CENTER_HORIZONTAL);
        btnVintageFilter.setLayoutParams(llBtnParams);
        btnVintageFilter.setOnClickListener(VINTAGE);
        llFilterOptions.addView(btnVintageFilter);

        imgVintageFilter = new ImageView(getContext());
        imgVintageFilter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgVintageFilter.setBackground(RoundedCornerDrawable.solid(Color.WHITE, toolKit.dim.sizePrecise(4)));
        imgVintageFilter.setLayoutParams(llFrameParams);
        btnVintageFilter.addView(imgVintageFilter);

        tvVintageFilter = new TextView(getContext());
        tvVintageFilter.setGravity(Gravity.CENTER);
        tvVintageFilter.setTypeface(Font.LIGHT.get(getContext()));
        tvVintageFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(13));
        tvVintageFilter.setTextColor(Color.WHITE);
        tvVintageFilter.setText("Vintage");
        btnVintageFilter.addView(tvVintageFilter);
    }

    /**
     * Builds the slider panel: a 0–100 SeekBar with a restyled track and round thumb, followed by
     * a close icon, all added to llSlider.
     */
    private void initSlider() {
        LinearLayout.LayoutParams llParams = new LayoutParams(toolKit.size(200), toolKit.size(25));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root discards the root's XML layout params, which is why explicit
        // params are set on the SeekBar afterwards.
        View sliderLayout = inflater.inflate(R.layout.seek_bar_layout, null);
        slider = (SeekBar) sliderLayout.findViewById(R.id.seekBarLayout);
        slider.setMinimumHeight(toolKit.size(25));
        slider.setLayoutParams(llParams);
        // This padding is in raw pixels, unlike the other sizes here, which go through
        // toolKit.size.
        slider.setPadding(15, 0, 15, 0);
        slider.setThumbOffset(0);
        // The saturation listener is the first one installed; each slider tool replaces it on open
        // and HIDE_SLIDER clears it.
        slider.setOnSeekBarChangeListener(SATURATE_CHANGE);

        // The resource must be a LayerDrawable whose two id'd layers are GradientDrawables, or the
        // casts below throw ClassCastException.
        LayerDrawable layers = (LayerDrawable) getResources().getDrawable(R.drawable.seekbar_line_layer);

        GradientDrawable progressLine = (GradientDrawable) ((GradientDrawable)layers.findDrawableByLayerId(R.id.progress_line));
        // The progress stroke uses the same accent colour as the tile frames, and the background
        // stroke below is white.
        progressLine.setStroke(toolKit.size(2), Color.parseColor("#FF68D8B2"));

        GradientDrawable backgroundLine = (GradientDrawable) ((GradientDrawable)layers.findDrawableByLayerId(R.id.progress_line_background));
        backgroundLine.setStroke(toolKit.size(2), Color.WHITE);

        // A ClipDrawable draws only a left-anchored part of the wrapped line, in proportion to its
        // level, so the accent line covers just the filled part of the track.
        ClipDrawable clip = new ClipDrawable(progressLine, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clip.setColorFilter(Color.parseColor("#FF68D8B2"), PorterDuff.Mode.MULTIPLY);

        // Layer order matters: the white background line is drawn first, and the clipped accent
        // line is painted over it.
        LayerDrawable mLayer = new LayerDrawable(new Drawable[]{backgroundLine, clip});
        slider.setProgressDrawable(mLayer);

        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(Color.WHITE);
        thumb.setSize(toolKit.size(15), toolKit.size(15));
        thumb.setShape(GradientDrawable.OVAL);

        slider.setThumb(thumb);
        // A range of 0–100 gives saturation as progress/100 (0 to 1), and brightness and contrast
        // as progress/50 (a midpoint of 50 equals 1.0).
        slider.setMax(100);
        slider.setProgress(0);
        llSlider.addView(slider);

        LinearLayout.LayoutParams llParams1 = new LayoutParams(toolKit.size(25), toolKit.size(25));
        iconExitSlider = new Icon(getContext(), R.string.ic_close_thin, Color.WHITE);
        iconExitSlider.setLayoutParams(llParams1);
        // The close icon works whether or not filtersReady is set.
        iconExitSlider.setOnClickListener(HIDE_SLIDER);
        llSlider.addView(iconExitSlider);
    }

    /**
     * Can also be called with false, which re-locks the gated buttons; a slider panel that is
     * already open stays open.
     */
    public void setAreFiltersReady(boolean ready) {
        filtersReady = ready;
    }

    /**
     * Expects at least nine bitmaps; with fewer, the runnable throws
     * ArrayIndexOutOfBoundsException when it reaches the missing index.
     */
    public void setThumbs(final Bitmap[] bitmaps) {
        // All the image updates are wrapped in a single Runnable handed to Run.ui, so the nine
        // thumbnails are set together in one pass.
        Run.ui(new Runnable() {
            @Override
            public void run() {
                // The array order differs from the on-screen order: index 0 is Sepia and index 1
                // is Grey, although Grey is shown first; the remaining seven indices follow the
                // tile order.
                imgSepia.setImageBitmap(bitmaps[0]);
                imgGreyScale.setImageBitmap(bitmaps[1]);
                imgBinary.setImageBitmap(bitmaps[2]);
                imgInvert.setImageBitmap(bitmaps[3]);
                imgAlphaBlue.setImageBitmap(bitmaps[4]);
                imgAlphaPink.setImageBitmap(bitmaps[5]);
                imgGreenFilter.setImageBitmap(bitmaps[6]);
                imgCircleCrop.setImageBitmap(bitmaps[7]);
                imgVignFilter.setImageBitmap(bitmaps[8]);
            }
        });
    }

    /**
     * Callbacks raised by the toolbar: the filter methods take no argument and fire on every tap,
     * while the rotate and slider methods carry the value computed in this view.
     */
    public interface FilterOptionsListener {
        void onNegative();
        void onSepia();
        void onGreyScale();
        void onGreenFilter();
        void onCircleCrop();
        void onVignette();
        void onVintage();
        void onAlphaBlue();
        void onAlphaPink();
        void onBinary();
        void onInvert();

        /**
         * Receives the absolute angle after this tap, not the step; taps give 90, 180, 270, then
         * 0.
         */
        void onRotate(int degrees);
        void onPaint();
        /**
         * Receives progress/100, from 0.0 to 1.0; sent only while the user drags.
         */
        void onSaturate(float value);
        /**
         * Receives a value from 0.02 to 2.0, with 1.0 at the slider midpoint; onContrast uses the
         * same scale.
         */
        void onBrightness(float value);
        void onContrast(float value);
    }

    /**
     * Switches the scroller from the main row to the filter row without touching the slider panel.
     */
    private OnClickListener FILTERS = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(".Photo.Debug.FilterOptions", "ON FILTERS CLICK");
            // HorizontalScrollView accepts only one direct child and throws IllegalStateException
            // on a second, so the main row must be removed before the filter row is added.
            scrollFilters.removeView(llMainOptions);
            scrollFilters.addView(llFilterOptions);
        }
    };

    private OnClickListener MAIN = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the flag is false the tap is ignored and the filter row stays shown.
            if (filtersReady) {
                scrollFilters.removeView(llFilterOptions);
                scrollFilters.addView(llMainOptions);
            }
        }
    };

    /**
     * The filter-tile listeners below only forward the tap and are not gated by filtersReady, so
     * they fire even before thumbnails arrive.
     */
    private OnClickListener ALPHA_BLUE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onAlphaBlue();
        }
    };

    private OnClickListener INVERT = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onInvert();
        }
    };

    private OnClickListener BINARY = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onBinary();
        }
    };

    private OnClickListener ALPHA_PINK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onAlphaPink();
        }
    };

    private OnClickListener NEGATIVE= new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onNegative();
        }
    };

    private OnClickListener SEPIA = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onSepia();
        }
    };

    private OnClickListener GREY_SCALE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onGreyScale();
        }
    };


    private OnClickListener GREEN_FILTER = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onGreenFilter();
        }
    };

    private OnClickListener CIRCLE_CROP = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onCircleCrop();
        }
    };

    private OnClickListener VIGNETTE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onVignette();
        }
    };

    private OnClickListener VINTAGE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.onVintage();
        }
    };

    /**
     * Each accepted tap advances the stored angle by a quarter turn and reports the new absolute
     * angle.
     */
    private OnClickListener ROTATE_CLICK = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filtersReady) {
                // The modulo wraps 270 + 90 = 360 back to 0, so the value stays in 0..270 and
                // never grows without bound.
                rotateDegree = (rotateDegree + 90) % 360;
                Log.d(".Photo.Debug.FilterOptions", "Rotate Click: " + rotateDegree);
                mCallback.onRotate(rotateDegree);
            }
        }
    };

        /**
         * Like the other tools, Paint is ignored until filtersReady is true.
         */
        private OnClickListener PAINT = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtersReady)
                    mCallback.onPaint();
            }
        };

    /**
     * Opens the slider for saturation, placing it at the last value the user sent.
     */
    private OnClickListener SATURATE = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filtersReady) {
                // Removing scrollFilters before adding llSlider keeps the tiles and the slider
                // from ever showing together; HIDE_SLIDER reverses the swap in the same order.
                removeView(scrollFilters);
                addView(llSlider);
                // The stored field is scaled back to slider units and used as the slider position. The listener is
                // swapped only after this call, and the listener change handlers act only on user
                // input, so this call sends no callback.
                slider.setProgress(Math.round(saturation * 100));
                slider.setOnSeekBarChangeListener(SATURATE_CHANGE);
            }
        }
    };

    private OnClickListener BRIGHTNESS = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filtersReady) {
                removeView(scrollFilters);
                addView(llSlider);
                // The stored value is turned back into progress, e.g. 1.5 × 50 = 75; the initial 1
                // gives 50, the middle of the track.
                slider.setProgress(Math.round(brightness * 50));
                slider.setOnSeekBarChangeListener(BRIGHTNESS_CHANGE);
            }
        }
    };

    private OnClickListener CONTRAST = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filtersReady) {
                removeView(scrollFilters);
                addView(llSlider);
                // Same scale as brightness: a stored 0.02, the lowest possible, returns progress 1
                // rather than 0.
                slider.setProgress(Math.round(contrast * 50));
                slider.setOnSeekBarChangeListener(CONTRAST_CHANGE);
            }
        }
    };

    /**
     * Restores the tile scroller. Clearing the listener stops the three change handlers from
     * firing while the slider is hidden; a later open installs one again.
     */
    private OnClickListener HIDE_SLIDER = new OnClickListener() {
        @Override
        public void onClick(View v) {
            removeView(llSlider);
            slider.setOnSeekBarChangeListener(null);
            // scrollFilters goes back as this view's only child, still showing whichever row it
            // held when the slider opened.
            addView(scrollFilters);
        }
    };

    /**
     * Maps progress linearly to 0–1, e.g. progress 37 gives 0.37, and stores it so the next
     * SATURATE open restores the position.
     */
    private SeekBar.OnSeekBarChangeListener SATURATE_CHANGE = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress calls in the open handlers arrive with fromUser false and are
            // skipped here, so only real drags update the stored value and reach the listener.
            if (fromUser) {
                saturation = (float)progress / 100;
                mCallback.onSaturate(saturation);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private SeekBar.OnSeekBarChangeListener BRIGHTNESS_CHANGE = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress 0 is treated as 1, so the lowest value sent is 1/50 = 0.02 and never 0;
                // progress 100 gives 2.0.
                int value = (progress == 0) ? 1 : progress;
                // The stored value is read back by BRIGHTNESS as brightness × 50 when the slider
                // is next opened.
                brightness = (float)value / 50;
                mCallback.onBrightness(brightness);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private SeekBar.OnSeekBarChangeListener CONTRAST_CHANGE = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Same zero guard as brightness: progress 0 becomes 0.02, progress 50 gives 1.0,
                // and progress 100 gives 2.0.
                int value = (progress == 0) ? 1 : progress;
                contrast = (float)value / 50;
                mCallback.onContrast(contrast);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
