/*
 * Builds one labelled form row (a header line with left and right areas, a text line and a thin
 * divider) and switches it between an editable EditText and a read-only TextView in the same slot.
 * It is not a View; callers place getView() in their own layout. initHeader fills the header,
 * initField puts the two input widgets and any side views into the text line, and init or
 * setEditable then chooses which widget shows. A mode change reads the current text in the old
 * mode before flipping isEditable, then writes it to both widgets, so the text survives the
 * switch. In read-only mode taps on the header and text line go to the listener given to init.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Views;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import static com.galtatec.Library.Utils.LayoutHelper.paramsLMatchMatch;
import static com.galtatec.Library.Utils.LayoutHelper.paramsLMatchWrap;

public class CreateEventField
{
    //----------------------------------------------------------------------------------------------//
    //region Variables
    //----------------------------------------------------------------------------------------------//

    protected final ToolKit toolKit;

    protected final LinearLayout llMain;
    protected final FrameLayout flHeader;
    protected final LinearLayout llHeaderLeft;
    protected final LinearLayout llHeaderRight;
    protected final LinearLayout llText;
    protected final View divider;
    /**
     * Both widgets always hold the same text after a mode change; only one is visible at a time.
     */
    public final EditText txtField;
    public final TextView lblField;

    protected Typeface headerTypeface;
    protected Typeface inputTypeface;
    /**
     * initHeader and initField read these sizes and inputTypeface when they run, so changing them
     * later does not restyle views already set up.
     */
    protected int headerTextSize;
    protected int inputTextSize;

    /**
     * Starts false, so before init or setEditable, getText reads lblField.
     */
    protected boolean isEditable;
    protected View.OnClickListener overrideClick = null;

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Constructor
    //----------------------------------------------------------------------------------------------//

    public CreateEventField(ToolKit tk)
    {
        toolKit = tk;

        Log.d("Photo.Debug.TrackError", "CreateEventField constructor");

        llMain = toolKit.newLinearLayout();
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setLayoutParams(paramsLMatchWrap());
        llMain.setPadding(0, 0, 0, toolKit.size(20));

        flHeader = toolKit.newFrameLayout();
        flHeader.setLayoutParams(paramsL(MATCH_PARENT, toolKit.size(20)));

        llHeaderLeft = toolKit.newLinearLayout();
        llHeaderLeft.setLayoutParams(paramsF(WRAP_CONTENT, MATCH_PARENT, Gravity.LEFT));
        llHeaderLeft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llHeaderLeft.setOrientation(LinearLayout.HORIZONTAL);

        llHeaderRight = toolKit.newLinearLayout();
        llHeaderRight.setLayoutParams(paramsF(WRAP_CONTENT, MATCH_PARENT, Gravity.RIGHT));
        llHeaderRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        llHeaderRight.setOrientation(LinearLayout.HORIZONTAL);

        llText = toolKit.newLinearLayout();
        llText.setLayoutParams(paramsL(MATCH_PARENT, toolKit.size(28)));
        llText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llText.setOrientation(LinearLayout.HORIZONTAL);

        divider = toolKit.newView();
        // Its left margin is replaced in initField so the divider lines up with the start of the
        // text.
        divider.setLayoutParams(paramsL(MATCH_PARENT, toolKit.size(1), 0, toolKit.size(1), 0, 0));
        divider.setBackgroundColor(toolKit.getColor(2131296336));

        flHeader.addView(llHeaderLeft);
        flHeader.addView(llHeaderRight);
        llMain.addView(flHeader);
        llMain.addView(llText);
        llMain.addView(divider);

        txtField = toolKit.newEditText();
        txtField.setLayoutParams(paramsLMatchMatch());
        txtField.setTextColor(toolKit.getColor(2131296330));
        txtField.setHintTextColor(toolKit.getColor(2131296335));
        txtField.setBackground(null);

        lblField = toolKit.newTextView();
        lblField.setLayoutParams(paramsLMatchMatch());
        lblField.setTextColor(toolKit.getColor(2131296330));
        lblField.setHintTextColor(toolKit.getColor(2131296335));

        headerTypeface = toolKit.fontRegular();
        inputTypeface = toolKit.fontRegular();

        headerTextSize = toolKit.size(14);
        inputTextSize = toolKit.size(21);

        Log.d("Photo.Debug.TrackError", "CreateEventField constructor end");
    }

    public void setLeftPaddingHeader(int leftPadding)
    {
        // Overrides the padding initHeader set, including the zero padding used for required
        // fields.
        llHeaderLeft.setPadding(leftPadding, 0, 0, 0);
    }

    public void setEditable(boolean editable)
    {
        // Read before isEditable changes so it comes from the visible widget, e.g. an editable
        // field holding "Smith" passes "Smith" on when switched to read-only.
        String text = getText();
        isEditable = editable;
        applyEditable(text);
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Inits
    //----------------------------------------------------------------------------------------------//

    public void init(View.OnClickListener clickListener, boolean editable)
    {
        String text = getText();

        isEditable = editable;
        overrideClick = clickListener;

        applyEditable(text);
    }

    protected void applyEditable(String text)
    {
        // Both widgets get the trimmed text, so the hidden one matches whichever becomes visible.
        lblField.setText(text);
        txtField.setText(text);

        if(isEditable)
        {
            lblField.setVisibility(View.GONE);
            txtField.setVisibility(View.VISIBLE);

            // In editable mode every header and text-line listener is removed so taps reach the
            // EditText normally.
            flHeader.setOnClickListener(null);
            llHeaderLeft.setOnClickListener(null);
            llHeaderRight.setOnClickListener(null);
            llText.setOnClickListener(null);
        }
        else
        {
            txtField.setVisibility(View.GONE);
            lblField.setVisibility(View.VISIBLE);

            // llHeaderRight gets no listener here, so taps on it do not go to overrideClick; a
            // null overrideClick leaves these areas with no listener.
            flHeader.setOnClickListener(overrideClick);
            llHeaderLeft.setOnClickListener(overrideClick);
            llText.setOnClickListener(overrideClick);
        }
    }

    public void initHeader(int headerTextRes, boolean isRequired, int leftPadding, View right)
    {
        Log.d("Photo.Debug.TrackError", "CreateEventField initHeader start");

        // Cleared first so repeated calls replace the header instead of stacking labels.
        llHeaderLeft.removeAllViews();
        // For a required field the padding moves into the star's width, so the header text starts
        // leftPadding from the edge either way.
        llHeaderLeft.setPadding(isRequired ? 0 : leftPadding, 0, 0, 0);

        if(isRequired)
        {
            TextView lblStar = toolKit.newTextView();
            lblStar.setTextColor(toolKit.getColor(2131296340));
            lblStar.setTypeface(toolKit.fontRegular());
            lblStar.setGravity(Gravity.LEFT | Gravity.TOP);
            lblStar.setText("*");

            lblStar.setLayoutParams(paramsL(leftPadding, MATCH_PARENT));
            lblStar.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16));
            lblStar.setPadding(0, 0, 0, 0);
            lblStar.setIncludeFontPadding(false);
            lblStar.setLineSpacing(0, 1);


            llHeaderLeft.addView(lblStar);
        }

        TextView lblHeader = toolKit.newTextView();
        lblHeader.setTextColor(toolKit.getColor(2131296340));
        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        // headerTextRes is a string resource id, resolved by setText(int).
        lblHeader.setText(headerTextRes);
        llHeaderLeft.addView(lblHeader);

        llHeaderRight.removeAllViews();
        if(right != null)
        {
            llHeaderRight.addView(right);
        }

        Log.d("Photo.Debug.TrackError", "CreateEventField initHeader end");
    }

    public void initField(int textHint, int leftPadding, int rightPadding, View left, View right, int gravity, int leftViewWidth, int rightViewWidth, int extraPadding)
    {
        Log.d("Photo.Debug.TrackError", "CreateEventField initField start");

        // Removing children first lets txtField and lblField be added again below, since adding a
        // view that still has a parent throws IllegalStateException.
        llText.removeAllViews();
        llText.setPadding(leftPadding, 0, 0, 0);
        llText.setGravity(gravity);

        ((ViewGroup.MarginLayoutParams)divider.getLayoutParams()).leftMargin = leftPadding;

        // Optional side views are added before and after the input widgets, so the order is left,
        // input, right.
        if(left != null)
        {
            llText.addView(left);
        }

        txtField.setPadding(0, 0, rightPadding, 0);
        txtField.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        txtField.setTypeface(inputTypeface);
        txtField.setHint(textHint);
        // Width is the screen width minus all side space, e.g. 1080 − 40 − 60 − 0 − 40 = 940; it
        // writes into the params set in the constructor.
        txtField.getLayoutParams().width = toolKit.dim.width - leftPadding - leftViewWidth - rightViewWidth - extraPadding;

        lblField.setPadding(0, 0, rightPadding, 0);
        lblField.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        lblField.setTypeface(inputTypeface);
        lblField.setHint(textHint);
        lblField.getLayoutParams().width = toolKit.dim.width - leftPadding - leftViewWidth - rightViewWidth - extraPadding;

        // Both are added; applyEditable's visibility settings decide which one shows.
        llText.addView(txtField);
        llText.addView(lblField);

        if(right != null)
        {
            llText.addView(right);
        }

        Log.d("Photo.Debug.TrackError", "CreateEventField initField end");
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Data Setters
    //----------------------------------------------------------------------------------------------//

    public String getText()
    {
        // Trims the text of the widget for the current mode, so leading and trailing spaces never
        // reach callers.
        return isEditable ? txtField.getText().toString().trim() : lblField.getText().toString().trim();
    }

    public void setText(String text)
    {
        // Writes the untrimmed text to both widgets without changing mode.
        txtField.setText(text);
        lblField.setText(text);
    }

    //endregion

    //----------------------------------------------------------------------------------------------//
    //region Getters
    //----------------------------------------------------------------------------------------------//

    public View getView()
    {
        // Returns the root column that callers add to their layout.
        return llMain;
    }

    //endregion
}
