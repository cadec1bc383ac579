/*
 * Builds one location row for the create-album form: a header with a label, an optional
 * required-field asterisk and an optional right-side view, then a text row, then a divider. The
 * text row holds both an editable AutoCompleteTextView and a read-only TextView. init picks which
 * of the two is visible and, in read-only mode, sends header and row taps to a supplied listener.
 * The auto-complete field is fed by EventLocationAutoCompleteAdapter. Choosing a suggestion stores
 * it as the current prediction and requests its place details, which are written back into that
 * same object. Callers set up the header and field with initHeader and initField, then read the
 * result through getView, getText and getPrediction.
 */
package com.galtatec.PhotoApp.Features.CreateAlbum.Views;

import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.LocationPrediction;
import com.galtatec.PhotoApp.ThirdParty.Google.MapsController;
import com.galtatec.PhotoApp.ThirdParty.Google.MapsLocationServerCall;
import com.galtatec.PhotoApp.ThirdParty.Google.MapsPlaceDetailsServerCall;

import org.json.JSONObject;

public class CreateEventLocationField {
    protected final ToolKit toolKit;
    protected final LinearLayout llMain, llText, llHeaderLeft, llHeaderRight;
    protected final FrameLayout flHeader;
    protected final View divider;
    protected final AutoCompleteTextView txtField;
    protected final TextView lblField;
    protected final EventLocationAutoCompleteAdapter adapter;
    /**
     * Decides which of txtField or lblField getText reads and which one applyEditable shows; it
     * stays false until init runs.
     */
    protected boolean isEditable;
    /**
     * Last suggestion picked from the drop-down; editing the text afterwards does not clear it,
     * only removePrediction does.
     */
    protected LocationPrediction prediction;
    /**
     * Listener given to the header and text row in read-only mode; null leaves those views with no
     * click handler.
     */
    protected View.OnClickListener overrideClick = null;
    /**
     * These styles are read only when initHeader and initField run, so changing them later does
     * not restyle views already built.
     */
    protected Typeface headerTypeface, inputTypeface;
    protected int headerTextSize, inputTextSize;

    public CreateEventLocationField(ToolKit tk){
        toolKit = tk;
        Log.d("Photo.Debug.TrackError", "CreateEventField constructor");

        // initial the main layout and its immediate layouts
        llMain = toolKit.newLinearLayout();
        llMain.setId(11);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setLayoutParams(LayoutHelper.paramsLMatchWrap());
        llMain.setPadding(0, 0, 0, toolKit.size(20f));
        flHeader = toolKit.newFrameLayout();
        flHeader.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(20f)));
        llHeaderLeft = toolKit.newLinearLayout();
        // Both header halves sit in the same FrameLayout and are pinned to opposite edges by
        // gravity alone, so nothing keeps a long left label from overlapping the right view.
        llHeaderLeft.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        llHeaderLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llHeaderLeft.setOrientation(LinearLayout.HORIZONTAL);
        llHeaderRight = toolKit.newLinearLayout();
        llHeaderRight.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        llHeaderRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        llHeaderRight.setOrientation(LinearLayout.HORIZONTAL);
        llText = toolKit.newLinearLayout();
        llText.setId(10);
        llText.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(28f)));

        llText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llText.setOrientation(LinearLayout.HORIZONTAL);
        adapter = new EventLocationAutoCompleteAdapter(toolKit);
        divider = toolKit.newView();
        // initField later casts these params to MarginLayoutParams and sets their left margin, so
        // they must stay margin-capable.
        divider.setLayoutParams(LayoutHelper.paramsL(ViewGroup.LayoutParams.MATCH_PARENT, toolKit.size(1f), 0, toolKit.size(1f), 0, 0));
        divider.setBackgroundColor(toolKit.getColor(2131296336));

        // link layouts
        flHeader.addView(llHeaderLeft);
        flHeader.addView(llHeaderRight);
        // Stacked top to bottom in this order: header, text row, divider.
        llMain.addView(flHeader);
        llMain.addView(llText);

        llMain.addView(divider);

        // initial sub views
        // no need to set text now
        txtField = new AutoCompleteTextView(toolKit.context);
        txtField.setLayoutParams(LayoutHelper.paramsLMatchMatch());
        txtField.setTextColor(toolKit.getColor(2131296330));
        txtField.setHintTextColor(toolKit.getColor(2131296335));
        txtField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        txtField.setBackground(null);
        lblField = toolKit.newTextView();
        lblField.setLayoutParams(LayoutHelper.paramsLMatchMatch());
        lblField.setTextColor(toolKit.getColor(2131296330));
        lblField.setHintTextColor(toolKit.getColor(2131296335));
        headerTypeface = toolKit.fontRegular();
        inputTypeface = toolKit.fontRegular();
        headerTextSize = toolKit.size(14f);
        inputTextSize = toolKit.size(21f);

        Log.d("Photo.Debug.TrackError", "CreateEventField constructor end");
    }

    // link public interactive features
    public void init(View.OnClickListener overrideClick, boolean editable){
        Log.d("Photo.Debug.TrackError", "CreateEventField init start");

        // Read before isEditable changes, so the text comes from whichever view the previous mode
        // showed (lblField on the first call, since isEditable starts false); applyEditable then
        // copies it into both views.
        String text = getText();
        isEditable = editable;
        this.overrideClick = overrideClick;
        applyEditable(text);

        Log.d("Photo.Debug.TrackError", "CreateEventField init end");
    }
    /**
     * Both views get the same text and then one is shown. Editable mode clears the four click
     * targets so taps reach the text field. Read-only mode gives overrideClick to the header
     * frame, the left header and the text row, and leaves llHeaderRight's listener unchanged.
     */
    protected void applyEditable(String text){
        lblField.setText(text);
        txtField.setText(text);
        if(isEditable){
            lblField.setVisibility(View.GONE);
            txtField.setVisibility(View.VISIBLE);
            flHeader.setOnClickListener(null);
            llHeaderLeft.setOnClickListener(null);
            llHeaderRight.setOnClickListener(null);
            llText.setOnClickListener(null);
        }
        else{
            txtField.setVisibility(View.GONE);
            lblField.setVisibility(View.VISIBLE);
            flHeader.setOnClickListener(overrideClick);
            llHeaderLeft.setOnClickListener(overrideClick);
            llText.setOnClickListener(overrideClick);
        }
    }


    public void initHeader(int headerTextRes, boolean isRequired, int leftPadding, View right){
        Log.d("Photo.Debug.TrackError", "CreateEventField initHeader start");

        // Clears any earlier header so that repeated calls replace its contents rather than append
        // to them.
        llHeaderLeft.removeAllViews();
        // When the field is required, the asterisk view takes leftPadding as its width in place of
        // padding, so the label starts at the same x either way: with leftPadding 30 there is
        // either 30 px of padding or a 30 px wide asterisk.
        llHeaderLeft.setPadding(isRequired ? 0 : leftPadding, 0, 0, 0);
        if(isRequired){
            // asterisk marking a required field
            TextView lblAst = toolKit.newTextView();
            lblAst.setTextColor(toolKit.getColor(2131296340));
            lblAst.setTypeface(toolKit.fontRegular());
            lblAst.setGravity(Gravity.TOP | Gravity.LEFT);
            lblAst.setText("*");
            lblAst.setLayoutParams(LayoutHelper.paramsL(leftPadding, ViewGroup.LayoutParams.MATCH_PARENT));
            lblAst.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16f));
            lblAst.setPadding(0,0,0,0);
            lblAst.setIncludeFontPadding(false);
            lblAst.setLineSpacing(0f, 1.0f);
            llHeaderLeft.addView(lblAst);
        }
        TextView lblHeader = toolKit.newTextView();
        lblHeader.setTextColor(toolKit.getColor(2131296340));
        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        lblHeader.setText(headerTextRes);
        llHeaderLeft.addView(lblHeader);
        // The right-side view is replaced on each call; passing null leaves the right side empty.
        llHeaderRight.removeAllViews();
        if(right != null){
            llHeaderRight.addView(right);
        }

        Log.d("Photo.Debug.TrackError", "CreateEventField initHeader end");
    }

    public void initField(int fieldHintRes, int leftPadding, int rightPadding, View leftView, View rightView, int gravity, int leftViewWidth, int rightViewWidth, int extraPadding){
        Log.d("Photo.Debug.TrackError", "CreateEventField initField start");

        // Rebuilds the row in the order leftView, txtField, lblField, rightView.
        llText.removeAllViews();
        llText.setPadding(leftPadding, 0, 0, 0);
        llText.setGravity(gravity);
        ((ViewGroup.MarginLayoutParams)divider.getLayoutParams()).leftMargin = leftPadding;
        if(leftView != null){
            llText.addView(leftView);
        }
        txtField.setPadding(0, 0, rightPadding, 0);
        txtField.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        txtField.setTypeface(inputTypeface);
        txtField.setHint(fieldHintRes);
        // The width is toolKit.dim.width minus every side piece, e.g. 1080 - 40 - 100 - 100 - 20 =
        // 820 px, which leaves room for the left and right views beside the field.
        txtField.getLayoutParams().width = toolKit.dim.width - leftPadding - leftViewWidth - rightViewWidth - extraPadding;

        // now controls the input
        txtField.setDropDownBackgroundResource(2131296330);
        // Single-line mode keeps Enter from inserting a newline.
        txtField.setSingleLine();
        // The drop-down spans toolKit.dim.width, while each suggestion row is sized by the
        // adapter.
        txtField.setDropDownWidth(toolKit.dim.width);
        txtField.setDropDownVerticalOffset(toolKit.size(5f));
        txtField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for Done and for IME_NULL marks the event as handled, so the
                // default editor action is skipped; every other action falls through.
                return (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL);
            }
        });
        txtField.setAdapter(adapter);
        txtField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is stored before the details request, so getPrediction returns it even
                // if that lookup fails or has not yet replied; the empty catch drops such
                // failures.
                final LocationPrediction picked = adapter.getItem(position);
                prediction = picked;

                Run.now(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only onPlaceDetailsReceived is filled in; the suggestions callback
                            // is left empty for this request.
                            MapsController.getPlaceDetails(picked.place_id, new EventLocationAutoCompleteAdapter.OnLocationSuggestionsListener() {
                                @Override
                                public void onLocationReceived(MapsLocationServerCall predictions) {

                                }

                                @Override
                                public void onPlaceDetailsReceived(MapsPlaceDetailsServerCall details) {
                                    // set results
                                    JSONObject resultObject = details.getResponse().json.optJSONObject("result");
                                    String placeDetails = resultObject.toString();
                                    // lat and lng stay empty strings when the result has no
                                    // geometry.location object.
                                    String lat = "";
                                    String lng = "";
                                    JSONObject locationObject = resultObject.optJSONObject("geometry").optJSONObject("location");
                                    if(locationObject != null){
                                        lat = locationObject.optString("lat");
                                        lng = locationObject.optString("lng");
                                    }

                                    // Mutates picked in place. It is the same instance held in
                                    // prediction, so a caller holding it sees the details once
                                    // they arrive.
                                    picked.setPlaceDetails(placeDetails, lat, lng);
                                }
                            });
                        }
                        catch (Exception e){
                        }
                    }
                });
            }
        });

        lblField.setPadding(0, 0, rightPadding, 0);
        lblField.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        lblField.setTypeface(inputTypeface);
        lblField.setHint(fieldHintRes);
        // The label gets the same width as the input, so switching modes does not shift the row.
        lblField.getLayoutParams().width = toolKit.dim.width - leftPadding - leftViewWidth - rightViewWidth - extraPadding;
        // Both views are added; the visibility set by applyEditable decides which one shows,
        // whether init ran before or after this.
        llText.addView(txtField);
        llText.addView(lblField);

        if(rightView != null){
            llText.addView(rightView);
        }
    }

    public String getText(){
        // Reads the view that matches the current mode and trims surrounding spaces.
        return isEditable ? txtField.getText().toString().trim() : lblField.getText().toString().trim();
    }

    /**
     * Writes both views so the value carries over a later switch between editable and read-only.
     */
    public void setText(String text){
        txtField.setText(text);
        lblField.setText(text);
    }

    public LocationPrediction getPrediction() {
        return prediction == null ? null : prediction;
    }

    public void removePrediction() {
        prediction = null;
    }

    public View getView(){
        return llMain;
    }
}
